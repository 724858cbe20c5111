/*
 * Builds the GPUImage filter for each FilterType: either a library filter with fixed settings or
 * one of the Look groups, which chain several library filters. FilterList records, in one static
 * list, the order in which the camera screen registers types, so an effect button's position gives
 * the type to pass to createFilterForType. FilterAdjuster wraps a filter that has been built and
 * maps a 0 to 100 value onto the one setting of the two kinds that can be adjusted.
 */
package com.zenledor.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.melbera.greencamera.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/* The camera screen's effects, made from GPUImage's filters */

public class GPUImageFilterTools {

    /**
     * Each type gives a filter of a class of its own, since CameraActivity keeps the current
     * filter when the new one has the same class.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        // Every call builds a fresh filter, so two calls with the same type give different
        // instances of the same class; a null type throws NullPointerException at the switch.
        switch (type) {
            case I_1977:
                return new Look1977();
            case I_AMARO:
                return new LookAmaro();
            case I_BRANNAN:
                return new LookBrannan();
            case I_EARLYBIRD:
                return new LookEarlybird();
            case I_HEFE:
                return new LookHefe();
            case I_HUDSON:
                return new LookHudson();
            case I_INKWELL:
                return new LookInkwell();
            case I_LOMO:
                return new LookLomo();
            case I_LORDKELVIN:
                return new LookLordKelvin();
            case I_NASHVILLE:
                return new LookNashville();
            case I_RISE:
                return new LookRise();
            case I_SIERRA:
                return new LookSierra();
            case I_SUTRO:
                return new LookSutro();
            case I_TOASTER:
                return new LookToaster();
            case I_VALENCIA:
                return new LookValencia();
            case I_WALDEN:
                return new LookWalden();
            case I_XPROII:
                return new LookXproII();
            case CONTRAST:
                // Contrast 2.0 is twice the library's neutral 1.0.
                return new GPUImageContrastFilter(2.0f);
            case BRIGHTNESS:
                // Brightness adds to each channel; 0.0 is neutral, so 0.2 lightens the image.
                return new GPUImageBrightnessFilter(0.2f);
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case TONE_CURVE:
                GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
                // Four control points from (0,0) to (1,1) bend the curve: a quarter-grey input
                // drops to 0.18 and a three-quarter input rises to 0.85, which darkens shadows and
                // lifts highlights for more mid-tone contrast.
                toneCurve.setRgbCompositeControlPoints(new PointF[]{new PointF(0f, 0f),
                        new PointF(0.25f, 0.18f), new PointF(0.75f, 0.85f), new PointF(1f, 1f)});
                return toneCurve;
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                // The lookup table is decoded from resources on every call, which is why this
                // method needs a Context; the other cases ignore it.
                lookup.setBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.lookup_amatorka));
                return lookup;
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetectionFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter(2.0f);
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case FILTER_GROUP:
                // The group runs its three filters in list order: contrast, then directional Sobel
                // edges, then grayscale.
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(
                        new GPUImageContrastFilter(),
                        new GPUImageDirectionalSobelEdgeDetectionFilter(),
                        new GPUImageGrayscaleFilter()));
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case HUE:
                // Hue 90.0 turns colours 90 degrees around the colour wheel.
                return new GPUImageHueFilter(90.0f);
            case MONOCHROME:
                return new GPUImageMonochromeFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case HIGHLIGHT_SHADOW:
                // Shadows 0.0 and highlights 1.0 are the library's neutral values, so the image is
                // unchanged until FilterAdjuster raises the shadows.
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            default:
                // Each of the 33 FilterType constants has a case above, so only a constant added
                // without a case gets here.
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * Each of the 33 constants has its own case in createFilterForType and its own filter class,
     * which the test checks by counting distinct classes.
     */
    public enum FilterType {
        I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE, I_HUDSON, I_INKWELL, I_LOMO,
        I_LORDKELVIN, I_NASHVILLE, I_RISE, I_SIERRA, I_SUTRO, I_TOASTER, I_VALENCIA, I_WALDEN,
        I_XPROII, CONTRAST, BRIGHTNESS, SEPIA, VIGNETTE, TONE_CURVE, LOOKUP_AMATORKA,
        SOBEL_EDGE_DETECTION, SHARPEN, GRAYSCALE, FILTER_GROUP, POSTERIZE, INVERT, HUE,
        MONOCHROME, EMBOSS, HIGHLIGHT_SHADOW
    }

    /**
     * The effects in the order the camera screen adds them; its buttons read them by position.
     * A new list starts empty, so the positions stay the same each time the screen is made. The
     * names are the effects' labels, which the buttons show from the layout.
     */
    public static class FilterList {
        /**
         * Static, so every FilterList instance appends to and clears this same list, and code that
         * holds no instance can still read a type by its position.
         */
        public static List<FilterType> filters = new LinkedList<FilterType>();

        public FilterList() {
            // Making a second FilterList empties the list that buttons may still be reading, so
            // all effects have to be added again before any button reads it.
            filters.clear();
        }

        public void addFilter(final String name, final FilterType filter) {
            // Appends at the end, so the type from the n-th call sits at index n - 1; duplicates
            // are kept, and name is not stored.
            filters.add(filter);
        }
    }

    /**
     * Maps 0 to 100 onto the adjustable setting of the filter that it wraps: the emboss
     * intensity (0 to 4) and the highlight-shadow filter's shadows (0 to 1), the two effects that
     * the camera screen adjusts. Other filters are left as they are.
     */
    public static class FilterAdjuster {
        /**
         * adjust changes this very instance rather than a copy, so anything else holding the
         * filter sees the new value.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(final GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(final int percentage) {
            // Other classes, including the Look groups, fail both checks and are left unchanged;
            // 50 gives emboss intensity 2.0 or shadows 0.5.
            if (filter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) filter).setIntensity(range(percentage, 0.0f, 4.0f));
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) filter).setShadows(range(percentage, 0.0f, 1.0f));
            }
        }

        private float range(final int percentage, final float start, final float end) {
            // Linear map: 25 between 0.0 and 4.0 gives 4.0 * 25 / 100.0 + 0.0 = 1.0; dividing by
            // 100.0f keeps the fraction, where integer division would make 25 / 100 zero, and
            // values outside 0 to 100 are not clamped, so 150 gives 6.0.
            return (end - start) * percentage / 100.0f + start;
        }
    }

    /* The app's own colour looks: each a group of GPUImage filters */

    private static class Look extends GPUImageFilterGroup {
        Look(GPUImageFilter... filters) {
            // Arrays.asList keeps the order of the arguments, and the group applies its filters in
            // that order, each working on the output of the one before.
            super(Arrays.asList(filters));
        }
    }

    /** Rosy and faded. */
    static class Look1977 extends Look {
        Look1977() {
            // The RGB multipliers 1.1, 0.95 and 1.05 raise red and blue and cut green; in these
            // Looks, contrast and saturation above 1.0 and brightness above 0.0 strengthen the
            // effect, and values below weaken it.
            super(new GPUImageRGBFilter(1.1f, 0.95f, 1.05f), new GPUImageContrastFilter(1.1f),
                    new GPUImageBrightnessFilter(0.08f));
        }
    }

    /** Bright and warm. */
    static class LookAmaro extends Look {
        LookAmaro() {
            super(new GPUImageRGBFilter(1.05f, 1.0f, 0.95f), new GPUImageSaturationFilter(1.2f),
                    new GPUImageBrightnessFilter(0.08f));
        }
    }

    /** Hard, metallic contrast. */
    static class LookBrannan extends Look {
        LookBrannan() {
            // Sepia at 0.4 blends in part of the sepia tone, where 1.0 would give the full effect.
            super(new GPUImageSepiaToneFilter(0.4f), new GPUImageContrastFilter(1.3f));
        }
    }

    /** Faded warmth with dark corners. */
    static class LookEarlybird extends Look {
        LookEarlybird() {
            // The vignette keeps the library's default centre, colour and radius.
            super(new GPUImageSepiaToneFilter(0.3f), new GPUImageBrightnessFilter(0.05f),
                    new GPUImageVignetteFilter());
        }
    }

    /** Rich colour with dark corners. */
    static class LookHefe extends Look {
        LookHefe() {
            super(new GPUImageContrastFilter(1.3f), new GPUImageSaturationFilter(1.3f),
                    new GPUImageVignetteFilter());
        }
    }

    /** Cool and light. */
    static class LookHudson extends Look {
        LookHudson() {
            super(new GPUImageRGBFilter(0.9f, 1.0f, 1.15f), new GPUImageContrastFilter(1.1f),
                    new GPUImageBrightnessFilter(0.05f));
        }
    }

    /** Black and white. */
    static class LookInkwell extends Look {
        LookInkwell() {
            super(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(1.2f));
        }
    }

    /** Saturated, contrasty, dark corners. */
    static class LookLomo extends Look {
        LookLomo() {
            super(new GPUImageSaturationFilter(1.5f), new GPUImageContrastFilter(1.4f),
                    new GPUImageVignetteFilter());
        }
    }

    /** Orange glow. */
    static class LookLordKelvin extends Look {
        LookLordKelvin() {
            super(new GPUImageRGBFilter(1.2f, 1.0f, 0.8f), new GPUImageSaturationFilter(1.2f));
        }
    }

    /** Pink and washed out. */
    static class LookNashville extends Look {
        LookNashville() {
            super(new GPUImageRGBFilter(1.1f, 0.95f, 1.0f), new GPUImageContrastFilter(0.9f),
                    new GPUImageBrightnessFilter(0.1f));
        }
    }

    /** Soft golden light. */
    static class LookRise extends Look {
        LookRise() {
            super(new GPUImageRGBFilter(1.08f, 1.02f, 0.92f), new GPUImageContrastFilter(0.9f),
                    new GPUImageBrightnessFilter(0.1f));
        }
    }

    /** Muted and faded. */
    static class LookSierra extends Look {
        LookSierra() {
            super(new GPUImageSaturationFilter(0.8f), new GPUImageContrastFilter(0.85f),
                    new GPUImageBrightnessFilter(0.05f));
        }
    }

    /** Dark purple tones. */
    static class LookSutro extends Look {
        LookSutro() {
            super(new GPUImageSaturationFilter(0.7f), new GPUImageRGBFilter(1.0f, 0.9f, 1.0f),
                    new GPUImageVignetteFilter());
        }
    }

    /** Burnt warm centre. */
    static class LookToaster extends Look {
        LookToaster() {
            super(new GPUImageRGBFilter(1.2f, 0.95f, 0.85f), new GPUImageContrastFilter(1.2f),
                    new GPUImageVignetteFilter());
        }
    }

    /** Light, warm fade. */
    static class LookValencia extends Look {
        LookValencia() {
            super(new GPUImageSepiaToneFilter(0.2f), new GPUImageContrastFilter(1.1f),
                    new GPUImageBrightnessFilter(0.05f));
        }
    }

    /** Yellow wash. */
    static class LookWalden extends Look {
        LookWalden() {
            super(new GPUImageRGBFilter(1.05f, 1.05f, 0.85f), new GPUImageSaturationFilter(0.9f),
                    new GPUImageBrightnessFilter(0.1f));
        }
    }

    /** Vivid cross-processed contrast. */
    static class LookXproII extends Look {
        LookXproII() {
            super(new GPUImageContrastFilter(1.5f), new GPUImageSaturationFilter(1.3f),
                    new GPUImageVignetteFilter());
        }
    }
}
