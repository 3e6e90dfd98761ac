// Stands in for the map SDK com.mirivex.android: an image or view pinned to a position.
package com.mirivex.android.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;

public class Annotation implements Overlay {

    private final Position position;
    private final Point anchor;
    private final String title;
    private final View view;

    /** The stand-in does not drag overlays, so draggable and id are not kept. */
    public Annotation(Position position, Point anchor, boolean draggable, String id, String title, Bitmap image, Context context) {
        this(position, anchor, draggable, id, title, imageView(image, context), image.getWidth(), image.getHeight(), context);
    }

    public Annotation(Position position, Point anchor, boolean draggable, String id, String title, View view, int width, int height, Context context) {
        this.position = position;
        this.anchor = anchor;
        this.title = title;
        this.view = view;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static View imageView(Bitmap image, Context context) {
        ImageView view = new ImageView(context);
        view.setImageBitmap(image);
        return view;
    }

    public String infoTitle() {
        return title;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public Point getAnchor() {
        return anchor;
    }

    @Override
    public View getView() {
        return view;
    }
}
