/*
 * Shows one photo attachment, looked up by the intent's long "id" extra, in a zoomable image view
 * with its name and description. Nothing is loaded if the id is absent, no attachment has that id,
 * or the attachment is not a photo.
 */
package com.misanix.hellaspath.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.storage.TrackLogDatabase;

public class ImageViewerActivity extends BaseActivity {
    TrackLogDatabase db ;
    TextView nameView, descView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);

        db = TrackLogDatabase.getInstance(getApplicationContext());

        SubsamplingScaleImageView imageView = findViewById(R.id.imageView);

        nameView = findViewById(R.id.name);
        descView = findViewById(R.id.desc);

        Intent intent = getIntent();
        // Defaults to -1 when the intent has no "id" extra.
        long id = intent.getLongExtra("id", -1);

        Attachment attachment = db.getAttachment(id) ;
        // type 0 is an image attachment
        if ( attachment != null && attachment.type == TrackLogDatabase.ATTACHMENT_PHOTO ) {

            // The stored path is passed to ImageSource.uri as a URI string.
            imageView.setImage(ImageSource.uri(attachment.path));

            // A null name or description leaves that view's layout text unchanged.
            if ( attachment.name != null ) nameView.setText(attachment.name);
            if ( attachment.desc != null )  descView.setText(attachment.desc);
        }



    }
}
