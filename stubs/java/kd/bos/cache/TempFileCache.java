// Stand-in for the ERP platform's temporary-file cache: not the platform itself.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Temporary files, kept as {@code bos_tempfile} rows (the id of their URL, file name, content in
 * Base64, expiry time) and read back by their download URL until they expire.
 */
public class TempFileCache {

    /**
     * Keeps the stream's bytes for {@code timeout} seconds and answers their download URL,
     * "tempfile/download.do?configKey=tempfile&id=...".
     */
    public String saveAsUrl(String fileName, InputStream in, int timeout) {
        byte[] content;
        try {
            content = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String id = "tempfile-" + UUID.randomUUID();
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_tempfile");
        row.set("tempid", id);
        row.set("name", fileName);
        row.set("content", Base64.getEncoder().encodeToString(content));
        row.set("expiretime", new Date(System.currentTimeMillis() + timeout * 1000L));
        SaveServiceHelper.save(new DynamicObject[]{row});
        return "tempfile/download.do?configKey=tempfile&id=" + id;
    }

    /** The content kept under this URL (its "id=" parameter), or null when there is none or it has expired. */
    public InputStream getInputStream(String url) {
        String id = url.substring(url.lastIndexOf("id=") + 3);
        DynamicObject row = QueryServiceHelper.queryOne("bos_tempfile", "tempid,content,expiretime",
                new QFilter[]{new QFilter("tempid", "=", id)});
        if (row == null || row.getDate("expiretime").getTime() < System.currentTimeMillis()) {
            return null;
        }
        return new ByteArrayInputStream(Base64.getDecoder().decode(row.getString("content")));
    }
}
