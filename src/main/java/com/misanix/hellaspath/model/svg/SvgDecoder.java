// Glide decoder: parses an SVG document from the InputStream Glide opens for the model (Uri, File ...).
package com.misanix.hellaspath.model.svg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public boolean handles(InputStream source, Options options) {
        // Every stream is accepted. A stream that is not SVG fails later, in decode, instead of
        // being passed to another decoder.
        return true;
    }

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height, Options options) throws IOException {
        try {
            // width and height are not used; the SVG keeps the size its document gives.
            return new SimpleResource<>(SVG.getFromInputStream(source));
        } catch (SVGParseException e) {
            // A parse error becomes an IOException, the only checked exception decode declares, so
            // Glide treats it as a failed load.
            throw new IOException("Cannot load SVG from stream", e);
        }
    }
}
