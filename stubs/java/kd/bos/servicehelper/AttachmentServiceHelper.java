// Stand-in for the ERP platform's attachment service: not the platform itself.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Files of the file service are {@code bos_file} rows (path, name, app, form, pk, content in
 * Base64, size); attachments of a form's attachment panel are {@code bos_attachment} rows (form,
 * pk as text, panel, name, url or file path).
 */
public class AttachmentServiceHelper {

    /**
     * Moves a file kept in the temp-file cache into the file service and answers its file-service
     * id, the path "/appId/formId/pk/uuid/fileName". The last flag is not used here.
     */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId,
                                               String fileName, boolean b) {
        byte[] content;
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl)) {
            content = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String path = "/" + appId + "/" + formId + "/" + pkId + "/" + UUID.randomUUID() + "/" + fileName;
        DynamicObject file = BusinessDataServiceHelper.newDynamicObject("bos_file");
        file.set("path", path);
        file.set("name", fileName);
        file.set("appid", appId);
        file.set("formid", formId);
        file.set("pkid", pkId);
        file.set("content", Base64.getEncoder().encodeToString(content));
        file.set("size", content.length);
        file.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{file});
        return path;
    }

    /** Attaches the files (maps with "url" and "name") to the row {@code pkId} of the form's panel. */
    public static void upload(String formId, Object pkId, String attachmentPanelKey,
                              List<Map<String, Object>> attachments) {
        List<DynamicObject> rows = new ArrayList<>(attachments.size());
        Date now = new Date();
        for (Map<String, Object> attachment : attachments) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
            row.set("formid", formId);
            row.set("pkid", pkId);
            row.set("panel", attachmentPanelKey);
            row.set("name", attachment.get("name"));
            row.set("url", attachment.get("url"));
            row.set("uploadtime", now);
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }
}
