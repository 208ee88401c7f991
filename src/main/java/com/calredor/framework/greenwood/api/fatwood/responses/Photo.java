/*
 * An image with a map from size keys to links. The key "original" holds the full-size link, and
 * every other key gives a type letter and a WxH size. getSuitableLink(height, width) finds the
 * smallest cropped size at least as tall as asked and the smallest rectangle at least as large on
 * both sides. It prefers the cropped link when the target is nearly square and otherwise falls
 * back to the original. Equality and hashing both use the original link, and a photo built from a
 * local Uri has only that link and is marked fake.
 */
package com.calredor.framework.greenwood.api.fatwood.responses;

import android.net.Uri;
import android.text.TextUtils;

import com.calredor.framework.greenwood.api.IApiResponse;
import com.calredor.framework.greenwood.imageloader.IPhoto;
import com.calredor.framework.greenwood.utils.Debug;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Photo implements IApiResponse, IPhoto {
    /**
     * The target counts as nearly square only when height and width differ by less than this.
     */
    private static final int SIZE_ERROR = 8;
    private static final String SIZE_ORIGINAL = "original";
    private static final String SIZE_CROPPED = "c";
    private static final String SIZE_RECTANGLE = "r";
    /**
     * Matches a one-character type followed by WxH; for example "c120x90" gives type c, width 120,
     * height 90.
     */
    private static Pattern pattern = Pattern.compile("(.)(\\d+)x(\\d+)");
    private String id;
    private HashMap<String, String> links;
    private boolean isDefault;
    private String mCacheKey = null;
    private boolean isFake = false;
    private int mPreferredWidth;
    private int mPreferredHeight;

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isFake() {
        return isFake;
    }

    public String getSuitableLink(int height, int width) {
        // Example: height 100 with width 95 gives true (100 < 103 and 100 > 87), while width 92
        // gives false because 100 < 100 fails.
        boolean needCropped = height < width + SIZE_ERROR &&
                height > width - SIZE_ERROR;

        String selectedCroppedSize = SIZE_ORIGINAL;
        String selectedRectSize = SIZE_ORIGINAL;
        int selectedCroppedH = Integer.MAX_VALUE;
        int selectedRectW = Integer.MAX_VALUE;
        int selectedRectH = Integer.MAX_VALUE;
        String type = "";
        int sizeW = 0;
        int sizeH = 0;

        for (String key : links.keySet()) {
            if (!key.equals(SIZE_ORIGINAL)) {
                Matcher match = pattern.matcher(key);
                // If a key holds several matches, the last one sets the type and size.
                while (match.find()) {
                    type = match.group(1);
                    try {
                        sizeW = Integer.parseInt(match.group(2));
                        sizeH = Integer.parseInt(match.group(3));
                    } catch (NumberFormatException ex) {
                        Debug.error(ex.toString());
                    }
                }
                if (type.equals(SIZE_CROPPED)) {
                    // For cropped keys only the height is compared with the target.
                    if (sizeH >= height) {
                        if (sizeH < selectedCroppedH) {
                            selectedCroppedH = sizeH;
                            selectedCroppedSize = key;
                        }
                    }
                } else if (type.equals(SIZE_RECTANGLE)) {
                    // A rectangle replaces the current pick only when it covers the target and
                    // both of its sides are smaller than the pick's.
                    if (sizeH >= height && sizeW >= width &&
                            sizeH < selectedRectH && sizeW < selectedRectW) {
                        selectedRectW = sizeW;
                        selectedRectH = sizeH;
                        selectedRectSize = key;
                    }
                }
            }
        }
        // Example: a 100x100 target with keys c120x120 and r200x150 picks c120x120. If neither
        // kind fits, "original" is looked up and the default link is returned.
        if (needCropped && !selectedCroppedSize.equals(SIZE_ORIGINAL)) {
            selectedRectSize = selectedCroppedSize;
        }
        return getSuitableLink(selectedRectSize);
    }

    /**
     * Возвращает ссылку для заданного ключа размера, либо ссылку на оригинал,
     * если такого ключа нет.
     *
     * @param sizes ключ размера
     * @return путь до контента нужного размера
     */
    public String getSuitableLink(String sizes) {
        if (links.containsKey(sizes)) {
            return links.get(sizes);
        } else {
            return getDefaultLink();
        }
    }

    /**
     * @return url на оригинальный размер контента
     */
    public String getDefaultLink() {
        return links.get(SIZE_ORIGINAL);
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    public int getPreferredWidth() {
        return mPreferredWidth;
    }

    public int getPreferredHeight() {
        return mPreferredHeight;
    }

    public void setPreferredSize(int width, int height) {
        mPreferredWidth = width;
        mPreferredHeight = height;
    }

    public void setCacheKey(String md5) {
        mCacheKey = md5;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // True for the same instance, or for any Photo with an equal original link;
        // TextUtils.equals treats two null links as equal.
        boolean equal = super.equals(o);
        if (!equal && o instanceof Photo) {
            equal = TextUtils.equals(getDefaultLink(), ((Photo) o).getDefaultLink());
        }
        return equal;
    }

    /**
     * From the original link, as equals compares it.
     */
    @Override
    public int hashCode() {
        String link = getDefaultLink();
        return link != null ? link.hashCode() : 0;
    }

    /**
     * The map holds only the Uri string under "original", so every size lookup returns that
     * string.
     */
    public static Photo createPhotoFromLocalStorageUri(Uri uri) {
        Photo photo = new Photo();
        photo.links = new HashMap<>(1);
        photo.links.put(SIZE_ORIGINAL, uri.toString());
        photo.isFake = true;
        return photo;
    }
}
