/*
 * Names disk cache files after the text following a URL's last slash, such as "c.jpg".
 */
package com.synolix.psacademy.support;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

class FileNameExtractor implements FileNameGenerator {
    @Override
    public String generate(String uri) {
        // For "a/b/c.jpg" this gives "c.jpg"; with no slash, lastIndexOf is -1 and the whole
        // string is kept.
        return uri.substring(uri.lastIndexOf("/") + 1, uri.length());
    }
}
