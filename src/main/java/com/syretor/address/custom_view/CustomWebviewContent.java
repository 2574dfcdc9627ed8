/*
 * Wraps an HTML fragment in a full right-to-left page whose embedded style sheet sets a bundled
 * asset font, text colour, line height and justification.
 */
package com.syretor.address.custom_view;

public class CustomWebviewContent {

    /**
     * Images are capped at the content width. The fragment is inserted unescaped into the body.
     */
    public static String customizeContent(final String html) {
        return "<html><head><style type=\"text/css\">" +
                "@font-face {" +
                "    font-family: MyFont;" +
                "    src: url(\"file:///android_asset/iran_sans_mobile_fa_num.ttf\")" +
                "}" +
                "body {" +
                "    color: #546e7a;" +
                "    font-family: MyFont;" +
                "    line-height: 150%;" +
                "    font-size: 90%;" +
                "    text-align: justify;" +
                "}" +
                "img {" +
                    "max-width: 100%;" +
                    "height:initial;" +
                "}" +
                "    </style></head>" +
                "<body dir=\"rtl\">" + html + "</body></html>";
    }

}
