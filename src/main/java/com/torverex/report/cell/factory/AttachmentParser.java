/*
 * Builds an AttachmentModel from a fastjson property map. parse first lets
 * BaseControlParser.applyCommon set the shared control flags. It then reads an optional "value"
 * object for a display drawable and a source string, and finally the selection fields, with
 * parseFiles turning the "selectedImages" array into ImageItem entries.
 */
package com.torverex.report.cell.factory;

import android.graphics.drawable.Drawable;

import com.torverex.base.util.ReadableMapUtils;
import com.torverex.report.file.view.cell.ImageItem;
import com.torverex.report.model.AttachmentModel;
import com.torverex.report.module.utils.BackgroundDrawables;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AttachmentParser extends BaseControlParser<AttachmentModel> {

    /**
     * Returns null, not a zero-length array, for a missing or empty array. Each output slot
     * matches its input index, so a null entry leaves a null slot: three entries with the middle
     * one null give [item, null, item].
     */
    private ImageItem[] parseFiles(JSONArray images) {
        if (images == null || images.size() == 0) {
            return null;
        }
        ImageItem[] result = new ImageItem[images.size()];
        int length = images.size();
        for (int i = 0; i < length; i++) {
            JSONObject file = (JSONObject) images.get(i);
            if (file != null) {
                ImageItem image = new ImageItem();
                image.setUri(file.getString("uri"));
                // The "attach_id" key fills the thumbnail field and "filename" fills the path.
                image.setThumbnail(file.getString("attach_id"));
                image.setPath(file.getString("filename"));
                result[i] = image;
            }
        }
        return result;
    }

    @Override
    public AttachmentModel create(String type) {
        return new AttachmentModel();
    }

    @Override
    public void parse(AttachmentModel attachment, Object data) {
        super.applyCommon(attachment, data);
        JSONObject props = (JSONObject) data;
        if (props == null) {
            return;
        }

        if (props.containsKey("value")) {
            // Any exception while reading "value" is caught and dropped. A malformed value
            // therefore leaves image and src untouched, while the flags and selection below are
            // still read.
            try {
                JSONObject value = props.getJSONObject("value");
                if (value != null) {
                    if (value.containsKey("data")) {
                        // The drawable needs both "data" and "imageLayout"; a null result keeps
                        // whatever image the model already had.
                        Drawable d = BackgroundDrawables.imageDrawable(value.getString("data"), value.getString("imageLayout"));
                        if (d != null) {
                            attachment.setImage(d);
                        }
                    }
                    if (value.containsKey("src")) {
                        String src = value.getString("src");
                        attachment.setSrc(src);
                    }
                }
            } catch (Exception e) {
            }
        }

        attachment.setValid(ReadableMapUtils.getBooleanOrDefault(props, "valid", true));
        attachment.setMultiFile(ReadableMapUtils.getBooleanOrDefault(props, "isMultiFile", false));
        attachment.setSelectedImageURI(props.getString("selectedImageURI"));
        // fastjson's getIntValue gives 0 when the key is absent.
        attachment.setSelectedImageNumber(props.getIntValue("selectedImageNumber"));
        attachment.setSelectedImages(parseFiles(props.getJSONArray("selectedImages")));
    }
}
