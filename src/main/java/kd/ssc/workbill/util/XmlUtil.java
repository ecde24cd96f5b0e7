/*
 * Converts beans to XML and back with XStream over a StAX driver. Exported XML is saved as a
 * temporary downloadable file, and an uploaded UTF-8 stream is read back into a bean. Each call
 * builds a fresh XStream instance.
 */
package kd.ssc.workbill.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kd.bos.cache.CacheFactory;

import org.apache.commons.io.IOUtils;

public class XmlUtil {

    public static String bean2Xml(Object bean){
        XStream xstream = new XStream(new StaxDriver());
        return xstream.toXML(bean);
    }

    public static <T> T xml2Bean(String xml,Class<T> clazz){
        XStream xstream = new XStream(new StaxDriver());
        xstream.allowTypes(new Class[]{clazz});
        xstream.ignoreUnknownElements();
        // Strips DOCTYPE and SYSTEM entity declarations before parsing; each match ends at the
        // first '>'.
        xml = xml.replaceAll("<!DOCTYPE[^>]*>", "")
                .replaceAll("<!ENTITY\\s+\\w+\\s+SYSTEM\\s+[^>]*>", "");
        return (T)xstream.fromXML(xml);
    }

    public static String getDownloadUrl(String fileName,Object bean){
        String xmlContent = bean2Xml(bean);
        InputStream in = IOUtils.toInputStream(xmlContent, StandardCharsets.UTF_8);
        // The file is stored under the given name with ".xml" appended, and the cache returns its
        // URL.
        return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName + ".xml", in,5000);
    }

    public static <T> T importXmlFile(InputStream in,Class<T> clazz) throws IOException {
        String xmlContent = IOUtils.toString(in, StandardCharsets.UTF_8);
        return xml2Bean(xmlContent, clazz);
    }
}
