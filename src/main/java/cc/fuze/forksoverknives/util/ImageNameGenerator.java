/*
 * Names cached image files after the last path segment of their URI.
 */
package cc.fuze.forksoverknives.util;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class ImageNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        int ind = imageUri.lastIndexOf('/');
        return (ind > 0) ? imageUri.substring(ind + 1) : imageUri;
    }
}
