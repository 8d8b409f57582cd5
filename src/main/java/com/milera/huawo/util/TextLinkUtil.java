/*
 * Builds a styled CharSequence from plain text and clickable segments. Each clickable segment is
 * drawn in its own color without an underline and forwards clicks to an optional listener.
 */
package com.milera.huawo.util;

import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextLinkUtil {

    public static class Builder {
        private final SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();

        public boolean appendText(@Nullable CharSequence text) {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            mSpannableStringBuilder.append(text);
            return true;
        }

        /**
         * Null or empty text adds nothing and returns false. Otherwise the span covers exactly the
         * appended range: appending "ab" after 3 chars spans 3 to 5. EXCLUSIVE_EXCLUSIVE keeps
         * later appends outside the span.
         */
        public boolean appendClickText(@Nullable String text, final int textColor, final View.OnClickListener listener) {
            if (TextUtils.isEmpty(text)) {
                return false;
            }

            int spanStart = mSpannableStringBuilder.length();
            mSpannableStringBuilder.append(text);
            mSpannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(textColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }
            }, spanStart, mSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return true;
        }

        /**
         * Returns the live builder, not a copy, so later appends also change what was returned.
         */
        public CharSequence build() {
            return mSpannableStringBuilder;
        }
    }

}
