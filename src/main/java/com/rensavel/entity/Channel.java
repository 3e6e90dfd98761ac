package com.rensavel.entity;

import java.io.Serializable;
import java.util.List;

/** One page of hits with its adverts and the server's total. */
public class Channel implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Item> items;
    private ChannelInfo channelInfo;
    private ChannelExt channelExt;

    public List<Item> getItems() {
        return items;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public ChannelExt getChannelExt() {
        return channelExt;
    }
}
