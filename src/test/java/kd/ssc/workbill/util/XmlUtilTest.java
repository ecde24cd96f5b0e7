/*
 * Checks that XmlUtil turns a Conf into XML and back into an equal Conf. It then adds a DOCTYPE
 * that names a DTD file which does not exist and expects the same Conf back. Last, it stores the
 * Conf through getDownloadUrl and reads it back from the common temp-file cache by that URL.
 */
package kd.ssc.workbill.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Objects;

import kd.bos.cache.CacheFactory;
import org.junit.jupiter.api.Test;

class XmlUtilTest {

    /** An exported bill configuration. */
    public static class Conf {
        String number;
        int fields;

        Conf(String number, int fields) {
            this.number = number;
            this.fields = fields;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Conf c && Objects.equals(number, c.number) && fields == c.fields;
        }

        @Override
        public int hashCode() {
            return Objects.hash(number, fields);
        }
    }

    @Test
    void beanSurvivesXmlAndTempFile() throws Exception {
        Conf conf = new Conf("conf-bill", 3);
        String xml = XmlUtil.bean2Xml(conf);
        assertEquals(conf, XmlUtil.xml2Bean(xml, Conf.class));

        // The DOCTYPE goes right after the "?>" of the XML declaration. The assertTrue shows that
        // a declaration was there to anchor it. xml2Bean must then return the same Conf even
        // though the DTD file does not exist.
        String withDoctype = xml.replace("?>", "?><!DOCTYPE conf SYSTEM \"file:///missing/conf.dtd\">");
        assertTrue(withDoctype.contains("<!DOCTYPE"));
        assertEquals(conf, XmlUtil.xml2Bean(withDoctype, Conf.class));

        String url = XmlUtil.getDownloadUrl("xmlconf", conf);
        assertTrue(url.startsWith("tempfile/download.do?configKey=tempfile&id="));
        assertEquals(conf, XmlUtil.importXmlFile(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url), Conf.class));
    }
}
