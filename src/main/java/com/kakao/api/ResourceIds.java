/*
 * Collects resource identifiers into nested constant classes: drawables, colors, view ids,
 * layouts, strings and a dialog style. Other code can then reach them through one class. Most
 * fields copy a value from the generated R class under the same or a renamed name. A few hold
 * integer literals instead, and those keep their value when R is regenerated. Each field is set
 * when its nested class is first loaded.
 */
package com.kakao.api;

public final class ResourceIds {

    /**
     * Drawable ids, each copied from R.drawable under the same name.
     */
    public static final class DrawableIds {
        public static final int selector_permission = R.drawable.selector_permission;
        public static final int ic_launcher = R.drawable.ic_launcher;
        public static final int background = R.drawable.background;
        public static final int game_top_button = R.drawable.game_top_button;
        public static final int game_input = R.drawable.game_input;
        public static final int game_alert = R.drawable.game_alert;
        public static final int game_top_bar_port = R.drawable.game_top_bar_port;
        public static final int game_top_bar_land = R.drawable.game_top_bar_land;
        public static final int game_bg = R.drawable.game_bg;
        public static final int game_photo = R.drawable.game_photo;
        public static final int game_input_bg = R.drawable.game_input_bg;
        public static final int game_lock_all = R.drawable.game_lock_all;
        public static final int game_lock_friends = R.drawable.game_lock_friends;
        public static final int game_button = R.drawable.game_button;
        public static final int menu_balloon_none = R.drawable.menu_balloon_none;
        public static final int game_input_temp = R.drawable.game_input_temp;
        public static final int game_lock2_all = R.drawable.game_lock2_all;
        public static final int game_lock2_friends = R.drawable.game_lock2_friends;
    }

    /**
     * Color ids copied from R.color.
     */
    public static final class ColorIds {
        public static final int transparent = R.color.transparent;
        public static final int black = R.color.black;
        public static final int white = R.color.white;
    }

    /**
     * View ids. The lowercase fields keep their R names. The upper-case fields rename R.id
     * entries; for example, ID_RL_TITLE holds R.id.rl_title.
     */
    public static final class ViewIds {
        public static final int base_post_story_activity_tv_title = R.id.base_post_story_activity_tv_title;
        public static final int base_post_story_activity_btn_post = R.id.base_post_story_activity_btn_post;
        public static final int base_post_story_activity_iv_thumbnail = R.id.base_post_story_activity_iv_thumbnail;

        public static final int ID_RL_TITLE = R.id.rl_title;
        /**
         * A fixed literal rather than an R reference, so it stays the same when R is regenerated.
         */
        public static final int ID_RL_WRITEARTICLE = 2131624218;
        public static final int ID_BT_NEXT_ACTION = R.id.bt_next_action;
        public static final int ID_TV_TITLE = R.id.tv_title;
        public static final int ID_RL_CONTENT = R.id.rl_content;
        public static final int ID_SV_SCROLLVIEW = R.id.sv_scrollview;
        public static final int ID_ET_CONTENT = R.id.et_content;
        public static final int ID_CB_PERMISSION = R.id.cb_permission;
        public static final int ID_IV_THUMB_MASK = R.id.iv_thumb_mask;
        public static final int ID_IV_THUMBNAIL = R.id.iv_thumbnail;

        /**
         * Holds an R.id value, not an R.layout one, even though the name reads like a layout.
         */
        public static final int LAYOUT_THUMBNAIL_DETAIL_DIALOG = R.id.layout_thumbnail_detail_dialog;

        public static final int ID_VIEW_CUSTOM_TOAST = R.id.view_custom_toast;
        public static final int ID_TV_NOTI = R.id.tv_noti;
        public static final int ID_IV_ICON = R.id.iv_icon;
    }

    /**
     * Layout ids copied from R.layout.
     */
    public static final class LayoutIds {
        public static final int base_post_story_activity = R.layout.base_post_story_activity;
        public static final int layout_header_subpage_with_button = R.layout.layout_header_subpage_with_button;
        public static final int layout_thumbnail_detail = R.layout.layout_thumbnail_detail;
        public static final int layout_write_article = R.layout.layout_write_article;
        public static final int view_custom_toast = R.layout.view_custom_toast;
    }

    /**
     * String ids copied from R.string.
     */
    public static final class StoryStringIds {
        public static final int story_title = R.string.story_title;
        public static final int story_upload = R.string.story_upload;
        public static final int story_uploading = R.string.story_uploading;
        public static final int story_tap_to_write_a_post = R.string.story_tap_to_write_a_post;
        public static final int story_thumbnail = R.string.story_thumbnail;
        public static final int story_dont_have_permission = R.string.story_dont_have_permission;
        public static final int story_failed_to_upload = R.string.story_failed_to_upload;
        public static final int story_permission_public = R.string.story_permission_public;
        public static final int story_permission_friends = R.string.story_permission_friends;

    }

    /**
     * Only story_dialog comes from R, and it is a style id. The other two are literals. This
     * story_title is a separate field from StoryStringIds.story_title, which holds a string id.
     */
    public static final class StoryDialogIds {
        public static final int story_dialog = R.style.story_dialog;
        public static final int story_title = 2131362185;
        public static final int edit_content = 2131362182;
    }

}
