/*
 * TextView that does its own text drawing instead of the platform's. Each newline-separated
 * paragraph is split into space-separated words, packed into lines by measured width, and drawn
 * word by word with gaps stretched so that full lines reach both edges; by default it runs from
 * the right. init reads layout attributes such as the font, the text size as a fraction of the
 * parent height, the spacing, the indent, the direction and the alignment. onTextChanged passes
 * every new text through PersianText.Instance.getText. With wrapHeight set, onMeasure computes the
 * height from the same tokenize pass used for drawing.
 */
package com.lannedor.billpay.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.PersianText;

import java.util.ArrayList;
import java.util.List;

/**
 * Justified text view that draws its text right to left by default
 */

public class PersianJustifiableTextView extends TextView {

    /**
     * Alignment applies only to the last line of each paragraph; the other lines are justified.
     */
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;

    /**
     * Keeps the setText inside onTextChanged from processing its own result again.
     */
    private boolean internalTextChanging = false;

    private float variableTextSize;
    /**
     * Multiplied by the text size to get the baseline step between lines; 1.6 with a 20px font
     * steps 32px.
     */
    private float lineSpacing = 1.6f;
    /**
     * Extra gap after each paragraph, as a fraction of the text size.
     */
    private float paragraphSpacing = 0;
    /**
     * Fraction of the measured width used to indent the first line of the first paragraph; it is
     * applied only when it is strictly between 0 and 1.
     */
    private float fFirstLineIndent = 0f;
    private boolean rightToLeft = true;
    private String fontName = "";
    /**
     * Fraction of the parent height used as the text size; 0.02 of a 1000px height gives 20px.
     */
    private float fTextSize = 0.02f;
    private int align = ALIGN_RIGHT;
    private boolean wrapHeight = false;
    /**
     * Pixels added to the computed height in onMeasure when wrapHeight is on.
     */
    private int extraHeight = 4;
    private Context context;

    /**
     * A word with its measured width; tokenize closes every line with one more token named
     * "total".
     */
    class WToken {

        public String text;

        public int width;

        public WToken(String text, int width) {
            this.text = text;
            this.width = width;
        }

    }

    /**
     * init is not called here, so every layout setting keeps its default.
     */
    public PersianJustifiableTextView(Context context) {

        super(context);
        this.context = context;

    }

    public PersianJustifiableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public PersianJustifiableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // In the layout editor attribute parsing is skipped, and onDraw falls back to the standard
        // drawing.
        if (this.isInEditMode())
            return;
        // getIndexCount and getIndex visit only the attributes present in the XML, so the rest
        // keep their field defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyControl);
        int n = typedArray.getIndexCount();
        boolean needsInvalidate = false;
        boolean rightToLeftSet = false;
        boolean fontSet = false;
        boolean isBlobFont = false;

        for (int i = 0; i < n; ++i) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.MyControl_fontname) {
                fontName = typedArray.getString(attr);
                fontSet = true;

            } else if (attr == R.styleable.MyControl_variableTextSize) {
                variableTextSize = typedArray.getDimension(R.styleable.MyControl_variableTextSize, 0);

            } else if (attr == R.styleable.MyControl_mc_blob_font) {
                isBlobFont = typedArray.getBoolean(attr, false);
            } else if (attr == R.styleable.MyControl_mc_text_size_fraction) {
                if (typedArray.hasValue(attr)) {
                    fTextSize = typedArray.getFloat(attr, 0);
                    if (fTextSize > 0) {
                        // The size is set in pixels from getParentHeight, which uses the screen
                        // height when the view has no parent.
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, getParentHeight() * (fTextSize));
                        needsInvalidate = true;
                    }
                }
            } else if (attr == R.styleable.MyControl_mc_line_spacing) {
                if (typedArray.hasValue(attr)) {
                    lineSpacing = typedArray.getFloat(attr, 1.0f);
                    needsInvalidate = true;
                }
            } else if (attr == R.styleable.MyControl_mc_paragraph_spacing) {
                if (typedArray.hasValue(attr)) {
                    paragraphSpacing = typedArray.getFloat(attr, 0.0f);
                    needsInvalidate = true;
                }
            } else if (attr == R.styleable.MyControl_mc_first_line_indent) {
                if (typedArray.hasValue(attr)) {
                    fFirstLineIndent = typedArray.getFloat(attr, 0);
                }
            } else if (attr == R.styleable.MyControl_textleft2right) {
                if (typedArray.hasValue(attr)) {
                    // The attribute states left-to-right, so its value is inverted.
                    rightToLeft = !typedArray.getBoolean(attr, false);
                    rightToLeftSet = true;
                }
            } else if (attr == R.styleable.MyControl_mc_align) {
                if (typedArray.hasValue(attr)) {
                    // After trimming and lower-casing, any value other than left or center means
                    // right.
                    String s = typedArray.getString(attr).trim().toLowerCase();
                    if (s.equals("left"))
                        align = ALIGN_LEFT;
                    else if (s.equals("center"))
                        align = ALIGN_CENTER;
                    else
                        align = ALIGN_RIGHT;
                }
            } else if (attr == R.styleable.MyControl_mc_wrap_height) {
                if (typedArray.hasValue(attr))
                    wrapHeight = typedArray.getBoolean(attr, false);
            } else if (attr == R.styleable.MyControl_mc_extra_height) {
                if (typedArray.hasValue(attr))
                    extraHeight = typedArray.getInt(attr, 4);
            }
        }
        typedArray.recycle();
        if (fontSet) {
            setFontname(fontName, isBlobFont);
        }
        // Setting the current text again runs onTextChanged with the new direction in place.
        if (rightToLeftSet) {
            String t = "".trim();
            if (t.length() > 0)
                setText(t);
            else
                setText(getText());
        }
        if (needsInvalidate && !fontSet) invalidate();

        // Adds subpixel positioning, anti-aliasing and device kerning to whatever flags are
        // already set.
        int flags = getPaintFlags();
        flags = flags | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG;

        this.setPaintFlags(flags);
    }

    public float getVariableTextSize() {
        return variableTextSize;
    }

    public void setVariableTextSize(float variableTextSize) {
        this.variableTextSize = variableTextSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        // The current text colour is copied into the paint on each draw, because super.onDraw,
        // which would normally apply it, is not called.
        this.getPaint().setColor(getCurrentTextColor());
        drawText(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.wrapHeight) {
            // Height = size × lineSpacing × lines + (paragraphs − 1) × size × paragraphSpacing +
            // extraHeight; 20px text, 1.6 spacing, 3 lines, 1 paragraph and extra 4 give 96 + 0 +
            // 4 = 100. The width is taken from the spec as given.
            int h = (int) (getPaint().getTextSize() * lineSpacing * getTotalLineCount() + (getParagraphCount() - 1) * getPaint().getTextSize() * paragraphSpacing) + extraHeight;
            this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Greedy filling: a word joins the current line if it fits the remaining width or the line is
     * still empty, so an over-wide word gets a line to itself; each accepted word also uses one
     * space width. Returns null only when the split yields nothing, as for a line of only spaces.
     */
    private List<List<WToken>> tokenize(String line, boolean indent) {
        List<List<WToken>> list = new ArrayList<List<WToken>>();
        String[] arrStr = line.split(" ");
        // Two pixels narrower than measured, the same width drawText uses, so both agree on where
        // lines break.
        int w = this.getMeasuredWidth() - 2;
        int spaceWidth = getTextWidth(" ");
        int remainedW;

        int lineNumberCounter = 0;

        if (arrStr.length == 0)
            return null;
        list.add(new ArrayList<WToken>());
        int totalIndent = 0;

        if (indent) {
            // The indent is counted in the first line's total, so justification stretches only the
            // space left over after it.
            totalIndent += (int) (w * fFirstLineIndent);
            remainedW = (int) (w - w * fFirstLineIndent);
        } else {
            remainedW = w;
        }

        for (int i = 0; i < arrStr.length; ++i) {
            int wordWidth = getTextWidth(arrStr[i]);
            if (wordWidth <= remainedW || list.get(lineNumberCounter).size() <= 0) {
                list.get(lineNumberCounter).add(new WToken(arrStr[i], wordWidth));
                remainedW -= wordWidth + spaceWidth;
                totalIndent += wordWidth;
                continue;
            }
            // the last token of each line holds the line's total width
            list.get(lineNumberCounter).add(new WToken("total", totalIndent));
            list.add(new ArrayList<WToken>());
            lineNumberCounter = list.size() - 1;
            remainedW = w;
            totalIndent = 0;
            list.get(lineNumberCounter).add(new WToken(arrStr[i], wordWidth));
            remainedW -= wordWidth + spaceWidth;
            totalIndent += wordWidth;

        }
        list.get(lineNumberCounter).add(new WToken("total", totalIndent));

        return list;
    }

    private int getTextWidth(String str) {
        float widths = this.getPaint().measureText(str);
        // Subtracts one pixel from the measured width and truncates, so 10.7px becomes 9.
        return (int) (widths - 1);
    }

    private String getStandardText(String text) {
        // Words containing a digit or Latin letter, and every word in left-to-right mode, are
        // drawn unchanged.
        if (isDigitOrEnglish(text) > 0 || !rightToLeft)
            return text;
        return PersianText.Instance.getTextForDraw(text);
    }

    private void drawText(Canvas canvas) {
        // The first baseline sits one text size down. y then advances by lineSpacing × size per
        // line and paragraphSpacing × size per paragraph. In right-to-left mode x starts at the
        // right edge and moves left by each word's width before it is drawn, because drawText
        // places text from its left end.
        String[] arrString = getText().toString().split("\n");

        boolean needJustify;
        int w = this.getMeasuredWidth() - 2;
        int lineHeight = (int) this.getPaint().getTextSize();
        int spaceWidth = getTextWidth(" ");
        float y = lineHeight;
        float lineSpacings = lineSpacing * lineHeight;
        float initialX = rightToLeft ? w : 0;
        float x = initialX;
        float space;
        for (int i = 0; i < arrString.length; ++i) {
            needJustify = (fFirstLineIndent > 0 && fFirstLineIndent < 1);
            List<List<WToken>> lists = tokenize(arrString[i], (i == 0) ? needJustify : false);
            if (lists == null)
                lists = tokenize("", false);
            for (int j = 0; j < lists.size(); ++j) {
                int totalWidth = lists.get(j).get(lists.get(j).size() - 1).width;
                // Gap = leftover width / (words − 1), where size − 2 discounts the total token; w
                // 300 with words of 40, 60 and 80 gives 120 / 2 = 60px gaps.
                space = (w - totalWidth) / (float) (lists.get(j).size() - 2);
                // The last line of a paragraph is not stretched: it uses the normal space width
                // and is placed by align; in right-to-left mode, left alignment starts at x =
                // totalWidth so the line ends at the left edge.
                if (j == lists.size() - 1) {
                    space = spaceWidth;

                    totalWidth += (lists.get(j).size() - 2) * space;

                    if (rightToLeft) {
                        if (align == ALIGN_LEFT)
                            x = totalWidth;
                        else if (align == ALIGN_CENTER)
                            x = (totalWidth + w) / 2;
                    } else {
                        if (align == ALIGN_RIGHT)
                            x = w - totalWidth;
                        else if (align == ALIGN_CENTER)
                            x = (w - totalWidth) / 2;
                    }
                }

                // Moves the start point inward by the indent fraction of the full measured width.
                if (j == 0 && i == 0 && needJustify) {
                    if (rightToLeft) {
                        x -= fFirstLineIndent * this.getMeasuredWidth();
                    } else {
                        x += fFirstLineIndent * this.getMeasuredWidth();
                    }
                }

                // Stops at size − 1 to skip the trailing total token.
                for (int t = 0; t < lists.get(j).size() - 1; ++t) {
                    if (rightToLeft)
                        x -= lists.get(j).get(t).width;
                    canvas.drawText(getStandardText(lists.get(j).get(t).text), x, y,
                            getPaint());
                    if (rightToLeft) {
                        x -= space;
                    } else {
                        x += lists.get(j).get(t).width + space;
                    }
                }
                // Each line starts again from the start edge; alignment and indent are applied per
                // line above.
                x = initialX;
                y += lineSpacings;
            }
            y += paragraphSpacing * lineHeight;
        }
    }

    /**
     * Takes effect on the next draw; no new layout is requested.
     */
    public void setRightToLeft() {
        rightToLeft = true;
        invalidate();
    }

    public void setLeftToRight() {
        rightToLeft = false;
        invalidate();
    }

    /**
     * Matching ignores case, and any value other than left or center means right; nothing is
     * redrawn here.
     */
    public void setAlign(String alignString) {
        if (alignString.equalsIgnoreCase("left"))
            align = ALIGN_LEFT;
        else if (alignString.equalsIgnoreCase("center"))
            align = ALIGN_CENTER;
        else
            align = ALIGN_RIGHT;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The setText below calls this method again, and the flag makes that nested call run only
        // super, so the conversion happens once per outside change.
        if (!this.internalTextChanging) {
            this.internalTextChanging = true;
            setText(PersianText.Instance.getText(text.toString()));
            invalidate();
            this.internalTextChanging = false;
        }
    }


    public void setFontname(String fontName, boolean blobFont) {

        // The typeface always comes from Static.Fonts.getFont1(), whatever the arguments; fontName
        // is only stored, and only when that typeface is not null.
        Typeface typeface = Static.Fonts.getFont1();
        if (typeface != null) {
            this.fontName = fontName;
            this.setTypeface(typeface);
        }
    }

    /**
     * Uses the parent's measured height, which is 0 until the parent has been measured.
     */
    private float getParentHeight() {
        if (getParent() != null)
            return ((View) getParent()).getMeasuredHeight();
        return getScreenSize().y;
    }

    private PointF getScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return new PointF(display.getWidth(), display.getHeight());
    }

    /**
     * @param str text whose first digit or Latin letter is checked
     * @return 0 if there is none,
     * 1 for an Arabic-Indic digit,
     * 2 for a Latin digit,
     * 3 for an upper-case Latin letter,
     * 4 for a lower-case Latin letter
     */
    private int isDigitOrEnglish(String str) {
        str = str.trim();
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= '\u0660' && str.charAt(i) <= '\u0669') {
                return 1;
            } else if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                return 2;
            } else if (str.charAt(i) >= 'A' && str.charAt(i) <= 'Z') {
                return 3;
            } else if (str.charAt(i) >= 'a' && str.charAt(i) <= 'z') {
                return 4;
            }
        }
        return 0;
    }

    public int getParagraphCount() {
        // The text is trimmed first, so leading or trailing newlines add no paragraphs.
        String[] arrString = getText().toString().trim().split("\n");
        return arrString.length;
    }

    public int getLineCount(int paragraph) {
        String[] arrString = getText().toString().trim().split("\n");
        if (paragraph < 0 || paragraph >= arrString.length)
            return 0;
        // The result depends on the current measured width, so it is meaningful only after the
        // view has been measured.
        return tokenize(arrString[paragraph].trim(), false).size();
    }

    public int getTotalLineCount() {
        String[] arrString = getText().toString().trim().split("\n");
        int total = 0;
        if (arrString != null) {
            for (int i = 0; i < arrString.length; ++i) {
                // Each paragraph is trimmed before tokenizing, so a paragraph of only spaces
                // counts as one empty line.
                total += tokenize(arrString[i].trim(), false).size();
            }
        }
        return total;
    }

    /**
     * Measures the tight bounds of the whole text as a single run, ignoring the line breaking done
     * in drawText.
     */
    public int getExactTextHeight() {
        Rect r = new Rect();
        this.getPaint().getTextBounds(getText().toString(), 0, getText().length(), r);
        return r.bottom - r.top;
    }

    /**
     * Takes effect at the next measure; no layout is requested here.
     */
    public void setWrapHeight(boolean wrapHeight) {
        this.wrapHeight = wrapHeight;
    }

    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
    }

}
