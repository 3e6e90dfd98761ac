// Plain stand-in for the AddThis sharing service: its local store failed (the stand-in keeps none).
package com.addthis.error;

public class ATDatabaseException extends Exception {
}
