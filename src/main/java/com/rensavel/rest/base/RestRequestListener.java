package com.rensavel.rest.base;

import com.rensavel.entity.RensavelError;

import java.io.Serializable;

public interface RestRequestListener<T extends Serializable> {
    void onRequestCompleted(T data);

    /** error is null when the failure has no details. */
    void onRequestFailed(RensavelError error);
}
