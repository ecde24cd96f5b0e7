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

    /** The start of every URL this cache answers. */
    public static final String URL_PREFIX = "tempfile/download.do?configKey=tempfile&id=";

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
        return URL_PREFIX + id;
    }

    /**
     * The content kept under this URL (a host or path before "tempfile/" is allowed), or null when
     * there is none or it has expired.
     */
    public InputStream getInputStream(String url) {
        String id = idOf(url);
        if (id == null) {
            return null;
        }
        DynamicObject row = QueryServiceHelper.queryOne("bos_tempfile", "tempid,content,expiretime",
                new QFilter[]{new QFilter("tempid", "=", id)});
        if (row == null) {
            return null;
        }
        Date expireTime = row.getDate("expiretime");
        if (expireTime != null && expireTime.getTime() < System.currentTimeMillis()) {
            return null;
        }
        String content = row.getString("content");
        return new ByteArrayInputStream(content == null ? new byte[0] : Base64.getDecoder().decode(content));
    }

    /** The value of the URL's "id" parameter. */
    private static String idOf(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        for (String param : url.substring(query + 1).split("&")) {
            if (param.startsWith("id=")) {
                return param.substring(3);
            }
        }
        return null;
    }
}
