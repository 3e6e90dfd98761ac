/*
 * Feeds a list view with a route itinerary: a start-flag row, then one numbered row per
 * RouteInstruction, then an end-flag row. The constructor reads the start name, end name and total
 * route length from a Bundle, and loads the localized go and remaining labels once. getView reuses
 * row views through a ViewHolder kept in the view tag. For instruction rows it takes the text from
 * RouteUtility.render2, the distances from setGoAndRemaining and the arrow image from
 * setInstructionIcon. The context field stored by the constructor supplies the km and meters unit
 * strings.
 */
package com.rensavel.routing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavel.R;
import com.mirivex.android.api.RouteInstruction;
import com.mirivex.android.api.RouteUtility;

import java.util.List;

public class RouteInstructionsAdapter extends BaseAdapter {

    /**
     * Bundle keys read by the constructor: start name, end name, and the total route length as a
     * float.
     */
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String LENGHT = "lenght";

    /**
     * Key into RouteInstruction.getAttributes() whose string value selects the icon; the TYPE_
     * values are compared to it ignoring case.
     */
    public static final String MAN_TYPE = "man-type";
    public static final String TYPE_MERGE = "MERGE";
    public static final String TYPE_TURN = "TURN";
    public static final String TYPE_RAMP = "RAMP";
    public static final String TYPE_CONTINUE = "CONTINUE";
    public static final String TYPE_ROUNDABOUT = "ROUNDABOUT";
    public static final String TYPE_KEEPLEFT = "KEEPLEFT";
    public static final String TYPE_KEEPRIGHT = "KEEPRIGHT";
    public static final String TYPE_EXIT = "EXIT";
    public static final String TYPE_HEAD = "HEAD";
    public static final String TYPE_END = "END";

    public static final String MAN_HEADING = "man-heading";
    public static final String HEADING_LEFT1 = "LEFT1";
    public static final String HEADING_LEFT2 = "LEFT2";
    public static final String HEADING_RIGHT1 = "RIGHT1";
    public static final String HEADING_RIGHT2 = "RIGHT2";

    private String GO;
    private String REMAINIG;

    private List<RouteInstruction> mRouteInstructions;

    private String mStartPositionName;
    private String mEndPositionName;

    /**
     * Total route length, in the same units as the instruction lengths; setGoAndRemaining
     * subtracts the lengths already covered from it.
     */
    private float mRouteLength;

    public RouteInstructionsAdapter(List<RouteInstruction> routeInstructions, Bundle args, Context context) {
        this.context = context;
        mRouteInstructions = routeInstructions;
        mStartPositionName = args.getString(FROM);
        mEndPositionName = args.getString(TO);
        mRouteLength = args.getFloat(LENGHT);
        GO = context.getResources().getString(R.string.go);
        REMAINIG = context.getResources().getString(R.string.remaining);
    }

    @Override
    public int getCount() {
        // Two extra rows frame the instructions, so an empty list still gives a count of 2 and
        // shows the start and end flags.
        return mRouteInstructions.size() + 2;
    }

    /**
     * Row i shows instruction i - 1, as in getView. The start and end flag rows have none (null).
     */
    @Override
    public RouteInstruction getItem(int i) {
        return (i > 0 && i <= mRouteInstructions.size()) ? mRouteInstructions.get(i - 1) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder in the tag, so the findViewById lookups
        // run only when a new row is inflated.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.route_details_item, viewGroup, false);

            viewHolder = new ViewHolder();

            viewHolder.go = (TextView) view.findViewById(R.id.route_details_go);
            viewHolder.instruction = (TextView) view.findViewById(R.id.route_details_instruction);
            viewHolder.remaining = (TextView) view.findViewById(R.id.route_details_remaining);
            viewHolder.instructionIcon = (ImageView) view.findViewById(R.id.route_details_instruction_icon);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Context context = viewGroup.getContext();

        // Row 0 is the start flag and row size + 1 is the end flag. With three instructions those
        // are rows 0 and 4, and rows 1 to 3 show instructions 0 to 2.
        if (position == 0) {
            viewHolder.instruction.setText(mStartPositionName);
            // The distance fields are cleared because a recycled instruction row would otherwise
            // keep its old go and remaining text.
            viewHolder.go.setText("");
            viewHolder.remaining.setText("");
            viewHolder.instructionIcon.setImageResource(R.drawable.start_flag_instruction_list);
        } else if (position == mRouteInstructions.size() + 1) {
            viewHolder.instruction.setText(mEndPositionName);
            viewHolder.go.setText("");
            viewHolder.remaining.setText("");
            viewHolder.instructionIcon.setImageResource(R.drawable.end_flag_instruction_list);
        } else {
            RouteInstruction routeInstruction = mRouteInstructions.get(position - 1);

            String instruction = RouteUtility.render2(routeInstruction, viewGroup.getContext().getResources());

            viewHolder.instruction.setText((position) + ". " + instruction);

            setGoAndRemaining(viewHolder.go, viewHolder.remaining, position);

            setInstructionIcon(routeInstruction, viewHolder.instructionIcon, context);
        }

        return view;
    }

    /**
     * Picks a drawable from the instruction's type and heading attributes, starting from the
     * straight-ahead arrow. Any type not listed here, such as HEAD or END, and any unmatched
     * heading keep that default. The type attribute must be present, and so must the heading for
     * TURN and MERGE, because equalsIgnoreCase is called on them directly.
     */
    private void setInstructionIcon(RouteInstruction routeInstruction, ImageView instructionIcon, Context context) {
        int resId = R.drawable.continue_ahead;

        String type = (String) routeInstruction.getAttributes().get(MAN_TYPE);
        String heading = (String) routeInstruction.getAttributes().get(MAN_HEADING);

        if (type.equalsIgnoreCase(TYPE_TURN)) {
            if (heading.equalsIgnoreCase(HEADING_LEFT1)) {
                resId = R.drawable.light_left;
            } else if (heading.equalsIgnoreCase(HEADING_LEFT2)) {
                resId = R.drawable.turn_left;
            } else if (heading.equalsIgnoreCase(HEADING_RIGHT1)) {
                resId = R.drawable.light_right;
            } else if (heading.equalsIgnoreCase(HEADING_RIGHT2)) {
                resId = R.drawable.turn_right;
            }
        } else if (type.equalsIgnoreCase(TYPE_MERGE)) {
            if (heading.equalsIgnoreCase(HEADING_LEFT1)) {
                resId = R.drawable.merge_right;
            } else if (heading.equalsIgnoreCase(HEADING_RIGHT1)) {
                resId = R.drawable.merge_left;
            }
        } else if (type.equalsIgnoreCase(TYPE_RAMP)) {
            resId = R.drawable.ramp_right;
        } else if (type.equalsIgnoreCase(TYPE_CONTINUE)) {
            resId = R.drawable.continue_ahead;
        } else if (type.equalsIgnoreCase(TYPE_ROUNDABOUT)) {
            resId = R.drawable.round_about;
        } else if (type.equalsIgnoreCase(TYPE_KEEPLEFT)) {
            resId = R.drawable.keep_left;
        } else if (type.equalsIgnoreCase(TYPE_KEEPRIGHT)) {
            resId = R.drawable.keep_right;
        } else if (type.equalsIgnoreCase(TYPE_EXIT)) {
            resId = R.drawable.exit_right;
        }

        instructionIcon.setImageResource(resId);
    }

    /**
     * Writes the go and remaining texts for a row, whose instruction is position - 1. Values of 1
     * or more are shown with the km label, rounded to one decimal by Math.round(x * 10) / 10f.
     * Smaller values are multiplied by 1000 and rounded to whole meters. Every '.' in the built
     * text, labels included, becomes a comma.
     */
    private void setGoAndRemaining(TextView goTextView, TextView remainingTextView, int position) {
        StringBuilder goTextViewText = new StringBuilder();

        float goLength;

        // Row 2 is the one case that adds the first two instruction lengths together. For example,
        // lengths 0.4 and 1.2 make row 2 show 1,6 with the km label, while row 1 shows only 0.4,
        // as 400 with the meters label.
        if (position - 1 != 1) {
            goLength = mRouteInstructions.get(position - 1).getLength();
        } else {
            goLength = mRouteInstructions.get(position - 2).getLength() + mRouteInstructions.get(position - 1).getLength();
        }

        if (goLength >= 1) {
            goTextViewText.append(GO).append(" " + Math.round(goLength * 10) / 10f + " " + context.getString(R.string.km));
        } else {
            goTextViewText.append(GO).append(" " + Math.round(goLength * 1000) + " " + context.getString(R.string.meters));
        }

        goTextView.setText(goTextViewText.toString().replace(".", ","));

        StringBuilder textViewTextRemaining = new StringBuilder();

        float remaining;

        // Remaining is the route length minus every instruction up to and including this one; the
        // row-2 branch subtracts the same two lengths the loop would. With a 2.0 route and lengths
        // 0.4 and 1.2, row 1 leaves 1,6 km and row 2 leaves 400 meters. A result below 1 takes the
        // meters branch, including a negative one.
        if (position - 1 != 1) {
            float all = 0;

            for (int i = 0; i <= position - 1; i++) {
                all += mRouteInstructions.get(i).getLength();
            }

            remaining = mRouteLength - all;
        } else {
            remaining = mRouteLength - (mRouteInstructions.get(position - 2).getLength() + mRouteInstructions.get(position - 1).getLength());
        }

        if (remaining >= 1) {
            textViewTextRemaining.append(REMAINIG).append(" " + Math.round(remaining * 10) / 10f + " " + context.getString(R.string.km));
        } else {
            textViewTextRemaining.append(REMAINIG).append(" " + Math.round(remaining * 1000) + " " + context.getString(R.string.meters));
        }

        remainingTextView.setText(textViewTextRemaining.toString().replace(".", ","));
    }

    static class ViewHolder {
        TextView go;
        TextView instruction;
        TextView remaining;
        ImageView instructionIcon;
    }
    /**
     * Context from the constructor, used by setGoAndRemaining for the unit strings; getView uses
     * the parent's context instead.
     */
    private Context context;
}
