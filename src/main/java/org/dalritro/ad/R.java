package org.dalritro.ad;

/**
 * The ad library's resources, at the ids com.mivavan.secretbox.R gives them.
 */
public final class R {

    public static final class drawable {
        public static final int ic_other_app=0x7f020097;
    }

    public static final class layout {
        public static final int ad_mivavan_banner=0x7f03000e;
        public static final int ad_my_apps=0x7f03000f;
    }

    public static final class string {
        public static final int ad_id=0x7f09015b;
    }
}
