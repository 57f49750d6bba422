package com.mivavo.writing;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One drawn path with the paint it is drawn in.
 */
public class MyPaint {
    private Path path;
    private Paint paint;

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
