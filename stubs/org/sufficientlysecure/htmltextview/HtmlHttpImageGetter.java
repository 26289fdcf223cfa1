/*
 * Stand-in for html-textview (org.sufficientlysecure.htmltextview), which no registry here serves.
 * Image getter for <img> tags: returns an empty placeholder at once, downloads the picture on a
 * background thread (relative sources are resolved against baseUrl) and, once it arrives,
 * puts it into the placeholder and re-lays the TextView. matchParentWidth scales the picture
 * to the TextView's width.
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView container;
    private final URI baseUri;
    private final boolean matchParentWidth;

    public HtmlHttpImageGetter(TextView textView, String baseUrl, boolean matchParentWidth) {
        this.container = textView;
        this.baseUri = baseUrl != null ? URI.create(baseUrl) : null;
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable placeholder = new UrlDrawable();
        new Thread(() -> {
            try {
                URL url = baseUri != null ? baseUri.resolve(source).toURL() : new URL(source);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                if (bitmap == null) {
                    return;
                }
                container.post(() -> {
                    Drawable drawable = new BitmapDrawable(container.getResources(), bitmap);
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    int available = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                    if (matchParentWidth && available > 0 && width > 0) {
                        height = height * available / width;
                        width = available;
                    }
                    drawable.setBounds(0, 0, width, height);
                    placeholder.drawable = drawable;
                    placeholder.setBounds(0, 0, width, height);
                    // Setting the same text again makes the TextView measure the new image size.
                    container.setText(container.getText());
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "HtmlHttpImageGetter").start();
        return placeholder;
    }

    private static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @SuppressWarnings("deprecation")
        UrlDrawable() {
            super();
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
