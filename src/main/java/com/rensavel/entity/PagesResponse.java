package com.rensavel.entity;

import java.io.Serializable;

/** Answer of a yellow or white pages search, of branches and of offers. */
public class PagesResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
