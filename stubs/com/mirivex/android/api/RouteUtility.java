// Stands in for the map SDK com.mirivex.android: renders an instruction's text from its attributes.
package com.mirivex.android.api;

import android.content.res.Resources;

import com.mirivex.android.R;

public class RouteUtility {

    public static String render2(RouteInstruction instruction, Resources resources) {
        String heading = instruction.getAttributes().get("man-heading");
        switch (instruction.getAttributes().get("man-type")) {
            case "HEAD":
                String direction = resources.getString(R.string.instr_8).split("\\|")[Route.COMPASS.indexOf(heading)];
                return resources.getString(R.string.instr_1, direction);
            case "END":
                return resources.getString(R.string.instr_7);
            case "TURN":
                switch (heading) {
                    case "LEFT1":
                        return resources.getString(R.string.instr_2);
                    case "LEFT2":
                        return resources.getString(R.string.instr_3);
                    case "RIGHT1":
                        return resources.getString(R.string.instr_4);
                    default:
                        return resources.getString(R.string.instr_5);
                }
            default:
                return resources.getString(R.string.instr_6);
        }
    }
}
