package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * One display style as the model hands it over, a JSON object such as
 * {"backgroundColor":"#FF336699","foregroundColor":"#FFFFFF","fontSize":14,"bold":true,
 * "italic":false,"underline":false}. Colours are "#RRGGBB" / "#AARRGGBB" strings or RGB numbers;
 * the font size is in sp. Every key is optional. A style with none of them is the default style.
 */
public class Styles {
    private Integer _backgroundColor;
    private Integer _foregroundColor;
    private float _fontSize;
    private boolean _bold;
    private boolean _italic;
    private boolean _underline;
    private boolean _default = true;

    /** @return a Styles parsed from json; a default style when json is null or not a style */
    public static Styles createFromJSON(String json) {
        Styles styles = new Styles();
        styles.parse(json);
        return styles;
    }

    /**
     * Replaces this style with the one in json.
     *
     * @return true when json holds no custom style (null, empty, not an object or no known key),
     * false when a custom style was read
     */
    public boolean parse(String json) {
        clear();
        if (json == null || json.trim().length() == 0) {
            return true;
        }
        JsonObject object;
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return true;
            }
            object = element.getAsJsonObject();
            _backgroundColor = readColor(object.get("backgroundColor"));
            _foregroundColor = readColor(object.get("foregroundColor"));
            if (object.has("fontSize")) {
                _fontSize = object.get("fontSize").getAsFloat();
            }
            _bold = readBoolean(object.get("bold"));
            _italic = readBoolean(object.get("italic"));
            _underline = readBoolean(object.get("underline"));
        } catch (RuntimeException e) {
            // Gson reports bad syntax, bad numbers and bad colours as runtime exceptions.
            clear();
            return true;
        }
        _default = _backgroundColor == null && _foregroundColor == null && _fontSize <= 0
                && !_bold && !_italic && !_underline;
        return _default;
    }

    private void clear() {
        _backgroundColor = null;
        _foregroundColor = null;
        _fontSize = 0;
        _bold = false;
        _italic = false;
        _underline = false;
        _default = true;
    }

    private static Integer readColor(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            // A plain RGB number is opaque.
            return primitive.getAsInt() | 0xff000000;
        }
        return Color.parseColor(primitive.getAsString().trim());
    }

    private static boolean readBoolean(JsonElement value) {
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    public void setFrom(Styles other) {
        _backgroundColor = other._backgroundColor;
        _foregroundColor = other._foregroundColor;
        _fontSize = other._fontSize;
        _bold = other._bold;
        _italic = other._italic;
        _underline = other._underline;
        _default = other._default;
    }

    public boolean isDefaultStyle() {
        return _default;
    }

    public boolean isBgColorSet() {
        return _backgroundColor != null;
    }

    public boolean isFgColorSet() {
        return _foregroundColor != null;
    }

    /** @return the background colour, transparent when none is set */
    public int getBackgroundColorAsInt() {
        return _backgroundColor != null ? _backgroundColor : Color.TRANSPARENT;
    }

    /** @return the text colour, black when none is set */
    public int getForegroundColorAsInt() {
        return _foregroundColor != null ? _foregroundColor : Color.BLACK;
    }

    public float getFontSize() {
        return _fontSize;
    }

    public boolean isBold() {
        return _bold;
    }

    public boolean isItalic() {
        return _italic;
    }

    public boolean isUnderline() {
        return _underline;
    }

    /** Gives the view this style's background colour, when one is set. */
    public void apply(View view) {
        if (_backgroundColor != null) {
            view.setBackgroundColor(_backgroundColor);
        }
    }

    /**
     * Gives the text view this style. Colours and size change only when set; the font style and
     * underline are always set, so the default style makes the text plain again.
     */
    public void apply(TextView view) {
        apply((View) view);
        if (_foregroundColor != null) {
            view.setTextColor(_foregroundColor);
        }
        if (_fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, _fontSize);
        }
        int typefaceStyle = (_bold ? Typeface.BOLD : 0) | (_italic ? Typeface.ITALIC : 0);
        Typeface typeface = view.getTypeface();
        if (typeface == null || typeface.getStyle() != typefaceStyle) {
            view.setTypeface(Typeface.create(typeface, typefaceStyle));
        }
        int flags = view.getPaintFlags();
        view.setPaintFlags(_underline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
    }
}
