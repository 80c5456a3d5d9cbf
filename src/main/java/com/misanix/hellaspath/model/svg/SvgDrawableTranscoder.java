// Glide transcoder: renders a decoded SVG into a PictureDrawable.
package com.misanix.hellaspath.model.svg;

import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode, Options options) {
        SVG svg = toTranscode.get();
        // renderToPicture records the SVG's drawing commands into a Picture at the document's
        // size. The PictureDrawable replays that recording whenever it is drawn, so no bitmap is
        // made here.
        return new SimpleResource<>(new PictureDrawable(svg.renderToPicture()));
    }
}
