/*
 * Masks a text field's characters with a bullet while briefly showing what was just typed.
 * getTransformation tags the text with a weak link to the view and returns a wrapper that masks
 * characters as they are read. onTextChanged marks each inserted range with a span that removes
 * itself after one second. Losing focus clears those spans at once. The wrapper shows a character
 * unmasked only while it lies in such a span whose owning transformation is also attached to the
 * text.
 */
package com.welrefen.driving.daily.helper.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.GetChars;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.text.style.UpdateLayout;
import android.view.View;

import java.lang.ref.WeakReference;

public final class MaskTransformation implements TextWatcher, TransformationMethod {

    /**
     * Spanned.getSpanStart and getSpanEnd return -1 for a span that is not attached. In that case
     * the range checks that use this object place every index outside the range.
     */
    private static final Object maskSpan = new NoCopySpan.Concrete();
    private static MaskTransformation instance = null;
    private static char maskChar = '●';

    /**
     * Lazily creates one shared instance. All fields the text views touch live in spans, so views
     * can share it.
     */
    public static MaskTransformation getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new MaskTransformation();
        return instance;
    }

    /**
     * Removes every visible-character span, which masks all characters again immediately.
     */
    private static void removeMaskSpans(Spannable spannable) {
        SelfRemovingSpan[] removingSpans = spannable.getSpans(0, spannable.length(), SelfRemovingSpan.class);
        for (SelfRemovingSpan span : removingSpans) {
            spannable.removeSpan(span);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Any earlier view tags and visible spans are removed first, so the text carries one tag,
     * pointing at the current view. A text that is not Spannable gets no tag, and onTextChanged
     * then ignores it.
     */
    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        if (source instanceof Spannable) {
            Spannable spannable = (Spannable) source;
            WeakViewSpan[] viewSpans = spannable.getSpans(0, spannable.length(), WeakViewSpan.class);
            int spanCount = viewSpans.length;

            for (int i = 0; i < spanCount; ++i) {
                WeakViewSpan weakViewSpan = viewSpans[i];
                spannable.removeSpan(weakViewSpan);
            }

            removeMaskSpans(spannable);
            spannable.setSpan(new WeakViewSpan(view), 0, 0, Spanned.SPAN_POINT_POINT);
        }

        return new MaskedCharSequence(source);
    }

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (!focused) {
            if (sourceText instanceof Spannable) {
                removeMaskSpans((Spannable) sourceText);
            }
        }

    }

    /**
     * Changes are handled only when a tagged view is still alive. Each edit first clears the
     * previous visible range, so only the latest inserted characters are shown. For example,
     * typing "a" then "b" leaves just "b" unmasked.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s instanceof Spannable) {
            Spannable spannable = (Spannable) s;
            WeakViewSpan[] viewSpans = spannable.getSpans(0, s.length(), WeakViewSpan.class);
            View view = null;
            int i = 0;
            if (viewSpans.length == 0) {
                return;
            }

            for (; view == null && i < viewSpans.length; ++i) {
                WeakViewSpan weakViewSpan = viewSpans[i];
                view = weakViewSpan.get();
            }

            if (view == null) {
                return;
            }

            removeMaskSpans(spannable);
            spannable.setSpan(new SelfRemovingSpan(spannable, this), start, start + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    /**
     * A weak reference, so the span does not keep the view alive. It is a NoCopySpan, so the tag
     * is not carried into copies of the text.
     */
    static class WeakViewSpan extends WeakReference<View> implements NoCopySpan {
        WeakViewSpan(View v) {
            super(v);
        }
    }

    // Marks freshly typed characters as visible and removes itself after one second.
    static class SelfRemovingSpan extends Handler implements UpdateLayout, Runnable {
        /**
         * The span removes itself from this text when its timer fires.
         */
        private Spannable spannable;
        /**
         * Read by the wrapper, which honours this span only while this transformation is itself
         * attached as a span of the text.
         */
        private MaskTransformation mask;

        /**
         * The Handler base binds to the creating thread's looper, so this must be built on a
         * thread that has a looper, such as the UI thread. Being an UpdateLayout span, its removal
         * causes the text to be laid out again so the character is redrawn masked.
         */
        SelfRemovingSpan(Spannable s, MaskTransformation t) {
            this.spannable = s;
            this.mask = t;
            this.postAtTime(this, SystemClock.uptimeMillis() + 1000L);
        }

        @Override
        public void run() {
            this.spannable.removeSpan(this);
        }
    }

    static final class MaskedCharSequence implements GetChars, CharSequence {
        private CharSequence source;

        MaskedCharSequence(CharSequence c) {
            this.source = c;
        }

        /**
         * A source that is not Spanned is masked at every index. For a Spanned source, an index is
         * shown as typed if it falls in the maskSpan range or in a live visible span. Otherwise it
         * returns the mask character.
         */
        @Override
        public final char charAt(int index) {
            CharSequence text = this.source;
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                int start = spanned.getSpanStart(maskSpan);
                int end = spanned.getSpanEnd(maskSpan);
                if (index < start || index >= end) {
                    int length = spanned.length();
                    for (SelfRemovingSpan removingSpan : spanned.getSpans(0, length, SelfRemovingSpan.class)) {
                        if (spanned.getSpanStart(removingSpan.mask) >= 0) {
                            int spanStart = spanned.getSpanStart(removingSpan);
                            int spanEnd = spanned.getSpanEnd(removingSpan);
                            if (index >= spanStart && index < spanEnd) {
                                return this.source.charAt(index);
                            }
                        }
                    }
                    return maskChar;
                }
                return this.source.charAt(index);
            }
            return maskChar;
        }

        @Override
        public final void getChars(int start, int end, char[] dest, int destStart) {
            // Copies the real characters first and then overwrites every position that should be
            // hidden. Spans whose owning transformation is not attached keep start and end at 0,
            // an empty range, so they never unmask anything.
            TextUtils.getChars(this.source, start, end, dest, destStart);
            CharSequence text = this.source;
            int[] spanStarts = null;
            int[] spanEnds;
            int maskStart = -1;
            int maskEnd;
            int spanCount;
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                maskStart = spanned.getSpanStart(maskSpan);
                maskEnd = spanned.getSpanEnd(maskSpan);
                SelfRemovingSpan[] removingSpans = spanned.getSpans(0, spanned.length(), SelfRemovingSpan.class);
                spanCount = removingSpans.length;
                spanStarts = new int[spanCount];
                spanEnds = new int[spanCount];

                for (int i = 0; i < spanCount; ++i) {
                    if (spanned.getSpanStart(removingSpans[i].mask) >= 0) {
                        spanStarts[i] = spanned.getSpanStart(removingSpans[i]);
                        spanEnds[i] = spanned.getSpanEnd(removingSpans[i]);
                    }
                }
            } else {
                spanEnds = null;
                maskEnd = -1;
                spanCount = 0;
            }

            for (int position = start; position < end; ++position) {
                if (position < maskStart || position >= maskEnd) {
                    boolean visible = false;
                    for (int i = 0; i < spanCount; ++i) {
                        if (position >= spanStarts[i] && position < spanEnds[i]) {
                            visible = true;
                            break;
                        }
                    }
                    if (!visible) {
                        dest[position - start + destStart] = maskChar;
                    }
                }
            }

        }

        @Override
        public final int length() {
            return this.source.length();
        }

        /**
         * Both subSequence and toString go through getChars, so a copy of the text is masked the
         * same way the display is.
         */
        @Override
        public final CharSequence subSequence(int start, int end) {
            char[] chars = new char[end - start];
            this.getChars(start, end, chars, 0);
            return new String(chars);
        }

        @Override
        public final String toString() {
            char[] chars = new char[this.length()];
            this.getChars(0, this.length(), chars, 0);
            return new String(chars);
        }
    }
}
