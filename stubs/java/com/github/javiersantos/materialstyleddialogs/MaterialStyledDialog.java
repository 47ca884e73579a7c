// Stand-in for MaterialStyledDialogs' MaterialStyledDialog.Builder, which is not served: it hands on to
// material-dialogs' MaterialDialog.Builder. The header colour colours the title; the overlay and animation
// switches are kept and do nothing.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {

    public static class Builder {

        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(int title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(int description) {
            builder.content(description);
            return this;
        }

        /**
         * The icon appears beside the title through iconRes, unlike MaterialStyledDialogs, which
         * draws it in the coloured header.
         */
        public Builder setIcon(int icon) {
            builder.iconRes(icon);
            return this;
        }

        public Builder setHeaderColor(int color) {
            builder.titleColorRes(color);
            return this;
        }

        public Builder withDarkerOverlay(boolean darkerOverlay) {
            return this;
        }

        public Builder withIconAnimation(boolean iconAnimation) {
            return this;
        }

        public Builder withDialogAnimation(boolean dialogAnimation) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder setPositiveText(int text) {
            builder.positiveText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public MaterialDialog show() {
            return builder.show();
        }
    }
}
