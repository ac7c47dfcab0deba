/*
 * Converts colours between packed ARGB ints and HSL, with all three HSL components as floats from
 * 0 to 1 and hue as a fraction of a full turn, and scales a colour's alpha.
 */
package co.fenlafen.android.util;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class ColorUtil {
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        // Only alpha changes; factor 0.5 on alpha 255 gives Math.round(127.5) = 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alpha, red, green, blue);
    }

    public static int[] hslToRgb(float h, float s, float l) {
        float r, g, b;

        if (s == 0.f) {
            r = g = b = l; // achromatic
        } else {
            float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
            float p = 2 * l - q;
            // Channels sample the hue a third of a turn apart; hueToRgb wraps values below 0 or
            // above 1.
            r = hueToRgb(p, q, h + 1.f / 3.f);
            g = hueToRgb(p, q, h);
            b = hueToRgb(p, q, h - 1.f / 3.f);
        }

        // Channels are truncated, not rounded, so 0.5 becomes 127.
        return new int[]{
                (int) (r * 255.f),
                (int) (g * 255.f),
                (int) (b * 255.f)
        };
    }

    public static float hue(@ColorInt  int color) {
        float[] hsl = rgbToHsl(color);
        return hsl[0];
    }

    public static float hueToRgb(float p, float q, float t) {
        if (t < 0.f) t += 1.f;
        if (t > 1.f) t -= 1.f;
        // Rises from p to q over the first sixth, holds q until one half, falls back to p by two
        // thirds; p 0, q 1, t 1/12 gives 0.5.
        if (t < 1.f / 6.f) return p + (q - p) * 6.f * t;
        if (t < 1.f / 2.f) return q;
        if (t < 2.f / 3.f) return p + (q - p) * (2.f / 3.f - t) * 6.f;
        return p;
    }

    public static float lightness(@ColorInt  int color) {
        float[] hsl = rgbToHsl(color);
        return hsl[2];
    }

    public static float[] rgbToHsl(@ColorInt  int color) {
        return rgbToHsl(Color.red(color), Color.green(color), Color.blue(color));
    }

    public static float[] rgbToHsl(int r, int g, int b) {
        float h, s, l; // s and l must be between 0 and 1
        float _r, _g, _b, min, max;

        _r = r / 255.f;
        _g = g / 255.f;
        _b = b / 255.f;

        // Min and max RGB are used to determine luminance.
        max = (_r > _g && _r > _b) ? _r : Math.max(_g, _b);
        min = (_r < _g && _r < _b) ? _r : Math.min(_g, _b);
        l = (max + min) / 2;

        if (max == min) {
            h = s = 0.f; // achromatic
        } else {
            float diff = max - min;
            s = l > 0.5f ? diff / (2.f - max - min) : diff / (max + min);

            // The largest channel picks the sector (red 0, green 2, blue 4 sixths); 6 is added
            // when red leads and green is below blue to keep hue positive, then dividing by 6 maps
            // it into 0..1. Pure green gives 2/6 = 1/3.
            if (_r > _g && _r > _b) {
                h = (_g - _b) / diff + (_g < _b ? 6.f : 0.f);
            } else if (_g > _b) {
                h = (_b - _r) / diff + 2.f;
            } else {
                h = (_r - _g) / diff + 4.f;
            }
            h /= 6;
        }

        return new float[]{h, s, l};
    }

    public static float saturation(@ColorInt  int color) {
        float[] hsl = rgbToHsl(color);
        return hsl[1];
    }
}
