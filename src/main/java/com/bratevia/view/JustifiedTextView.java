/*
 * Renders text in a WebView through an HTML template with CSS font size, colour and justify
 * alignment, turning newlines into line breaks. The constructor reads text, size and colour from
 * XML attributes that refer to resources, loading HTML only when attributes are given. setText
 * reloads the page with the current settings. setTextColor and setTextSize only store values that
 * the next setText applies.
 */
package com.bratevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.webkit.WebView;

import com.bratevia.R;
import com.bratevia.Utils;

/**
 * A simple WebView that allows us to justify our TextViews.
 */
public class JustifiedTextView extends WebView
{
    private String text = "";
    /**
     * Placeholders are filled in order: size, colour, alignment, then the text.
     */
    private String format = "<html><body><div style=\"font-size:%s;color:%s;text-align:%s;\">%s</div></body></html>";
    private String fontSize = "12px";
    private String fontColor = "#ffffff";
    private String fontAlignment = "justify";

    public JustifiedTextView(Context context)
    {
        this(context, null, 0);
    }

    public JustifiedTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        if (attrs != null)
        {
            TypedValue tv = new TypedValue();
            TypedArray ta;
            // get attributes
            ta = context.obtainStyledAttributes(attrs, R.styleable.JustifiedTextView, defStyle, 0);

            if (ta != null)
            {
                // text is always empty at this point, so in practice this only requires the
                // attribute to be a string resource; a literal string has resourceId 0 and is
                // ignored.
                if (ta.getValue(R.styleable.JustifiedTextView_text, tv) && tv.resourceId > 0 && TextUtils.isEmpty(text))
                {
                    this.text = context.getString(tv.resourceId);

                    this.text = this.text.replace("\n", "<br />");
                }

                // Only a dimension resource reference is honoured. CSS px are density-independent,
                // so the pixel size is divided by the display density.
                if (ta.getValue(R.styleable.JustifiedTextView_textsize, tv) && tv.resourceId > 0)
                {
                    // CSS px are density-independent, so the size in pixels is divided by the density.
                    this.fontSize = ta.getDimensionPixelSize(R.styleable.JustifiedTextView_textsize, 0)
                            / context.getResources().getDisplayMetrics().density + "px";
                }

                if (ta.getValue(R.styleable.JustifiedTextView_textcolor, tv) && tv.resourceId > 0)
                {
                    // The resource colour is converted to a hex string usable in CSS.
                    this.fontColor = Utils.hexColor(context.getResources().getColor(tv.resourceId));
                }
            }

            this.loadDataWithBaseURL(null, String.format(this.format, this.fontSize, this.fontColor, this.fontAlignment, this.text), "text/html",
                    "utf-8", null);
        }

        this.setTransparentBackground();
    }

    public void setTransparentBackground()
    {
        try
        {
            // setLayerType is missing on older platforms; the NoSuchMethodError is caught so the
            // view still gets a transparent background there.
            this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        catch (NoSuchMethodError e)
        {
        }

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setBackgroundDrawable(null);
        this.setBackgroundResource(0);
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
        // HTML collapses plain newlines, so each one becomes a br tag.
        this.text = this.text.replace("\n", "<br />");
        this.loadDataWithBaseURL(null, String.format(this.format, this.fontSize, this.fontColor, this.fontAlignment, this.text), "text/html",
                "utf-8", null);

        this.setTransparentBackground();
    }

    public void setTextColor(int color)
    {
        this.fontColor = Utils.hexColor(color);
    }

    public void setTextSize(int size)
    {
        // Used directly as CSS px, unlike the XML path, which divides by density.
        this.fontSize = size + "px";
    }
}
