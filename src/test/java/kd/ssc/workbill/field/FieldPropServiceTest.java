/*
 * Checks two field-property services. Each turns a chooser's answer into stored JSON and renders a
 * display text from that JSON. Each also opens its chooser form on a view, with a close callback
 * back to the calling plugin. View implements IFormView just enough to supply a model backed by a
 * map and to capture the form passed to showForm.
 */
package kd.ssc.workbill.field;

import static kd.ssc.TestData.saved;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import org.junit.jupiter.api.Test;

class FieldPropServiceTest {

    /** A bill form whose model holds one value and which records the form it shows. */
    static class View implements IFormView {
        FormShowParameter shown;
        final IDataModel model;

        View(Map<String, Object> values) {
            // The lambda makes the model answer every lookup straight from the map, returning null
            // for absent keys.
            model = values::get;
        }

        public IDataModel getModel() { return model; }
        public void showForm(FormShowParameter p) { shown = p; }
        /**
         * Notifications are dropped, so the tests observe only the shown form.
         */
        public void showTipNotification(String m) { }
    }

    @Test
    void textStoresJsonAndShowsLength() {
        TextFieldPropService s = new TextFieldPropService("ssc_textprop", "textprop");
        String json = s.getFieldPropertyJSON(Map.of("maxLength", 50));
        assertEquals("{\"maxLength\":50}", json);
        // The display text shows the configured length.
        assertEquals("长度:50", s.convertJSONToFieldProperty(json));
        assertNull(s.convertJSONToFieldProperty(""));
        // Empty JSON and null input both give null.
        assertNull(s.getFieldPropertyJSON(null));

        // The stored JSON is read from fieldpropertyjson_tag and handed to the chooser as
        // fieldValue.
        View view = new View(Map.of("fieldpropertyjson_tag", json));
        s.showFieldPropChooseView(view, view.getModel(), "fieldplugin");
        assertEquals("ssc_textprop", view.shown.getFormId());
        assertEquals(json, view.shown.getCustomParam("fieldValue"));
        assertEquals("fieldplugin", view.shown.getCloseCallBack().getPluginName());
        // The close callback returns to the given plugin under the service's action id.
        assertEquals("textprop", view.shown.getCloseCallBack().getActionId());
    }

    @Test
    void assistantStoresGroupAndShowsName() {
        try (TXHandle tx = TX.required("fieldprop")) {
            // Rolled back on close, so the saved group never outlives the test.
            tx.markRollback();
            DynamicObject g = saved("bos_assistantdatagroup", "number", "G01", "name", "Travel Group");
            AssistantPropService s = new AssistantPropService("ssc_asstprop", "asstprop");

            // Only the first entry is used: its value is looked up as a group number, and both the
            // group's id and number are stored.
            String json = s.getFieldPropertyJSON(List.of(Map.of("value", "G01", "alias", "Travel Alias")));
            Map<?, ?> stored = JSON.parseObject(json);
            assertEquals(String.valueOf(g.getLong("id")), stored.get("asstTypeId"));
            assertEquals("G01", stored.get("asstTypeNumber"));
            assertEquals("Travel Group", s.convertJSONToFieldProperty(json));

            String unknown = s.getFieldPropertyJSON(List.of(Map.of("value", "NO-GROUP")));
            // An unknown number is stored without an id, and renders as null.
            assertEquals("{\"asstTypeNumber\":\"NO-GROUP\"}", unknown);
            assertNull(s.convertJSONToFieldProperty(unknown));
            // getFieldProperty shows the alias rather than the group's name.
            assertEquals("Travel Alias", s.getFieldProperty(List.of(Map.of("value", "G01", "alias", "Travel Alias"))));

            View view = new View(Map.of());
            s.showFieldPropChooseView(view, view.getModel(), "fieldplugin");
            assertEquals("ssc_asstprop", view.shown.getFormId());
            assertEquals("asstprop", view.shown.getCloseCallBack().getActionId());
            // With nothing stored in the model, the chooser opens without custom parameters.
            assertTrue(view.shown.getCustomParams().isEmpty());
        }
    }
}
