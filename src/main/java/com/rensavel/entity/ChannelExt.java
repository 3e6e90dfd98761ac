package com.rensavel.entity;

import java.io.Serializable;

public class ChannelExt implements Serializable {
    private static final long serialVersionUID = 1L;

    private int total;

    /** Number of hits on the server over all pages. */
    public int getTotal() {
        return total;
    }
}
