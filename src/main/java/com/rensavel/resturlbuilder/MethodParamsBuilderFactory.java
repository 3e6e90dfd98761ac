package com.rensavel.resturlbuilder;

import android.content.Context;

public final class MethodParamsBuilderFactory {

    private MethodParamsBuilderFactory() {
    }

    public static MethodParamsBuilder createURIBuilder(Context context, String apiPath) {
        return new MethodParamsBuilder(apiPath);
    }
}
