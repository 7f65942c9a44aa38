package com.dormevio.zhiyue.android.api.io.net;

public class ZhiyueUrl {

    /**
     * The image URL asking the server for the given pixel size. A blank image gives "" (no image).
     */
    public static String genImageUrl0(String image, int width, int height) {
        if (image == null || image.trim().length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(image);
        // Uses '&' when the URL already has a query: "a.jpg?v=2" with width 50 and height 0 gives
        // "a.jpg?v=2&width=50".
        sb.append(image.indexOf('?') >= 0 ? '&' : '?');
        if (width > 0) {
            sb.append("width=").append(width);
        }
        if (height > 0) {
            // The separator goes only between two parameters.
            if (width > 0) {
                sb.append('&');
            }
            sb.append("height=").append(height);
        }
        return sb.toString();
    }
}
