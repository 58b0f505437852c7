package com.sap.maf.uicontrols.calendar.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The app's linked R gives every calendar resource it has the id that the hard-coded calendar R
 * names (res/values/public.xml fixes them). Anims are left out: aapt1 keeps type 0x01 for attr.
 */
public class CalendarResourceIdsTest {

    @Test
    public void linkedIdsEqualTheHardCodedOnes() throws Exception {
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            String name = type.getSimpleName();
            if (name.equals("anim") || name.equals("attr") || name.equals("styleable")) {
                continue;
            }
            Class<?> linked = Class.forName("com.pelrolio.agentry.client.android.R$" + name);
            for (Field field : type.getDeclaredFields()) {
                Field same;
                try {
                    same = linked.getField(field.getName());
                } catch (NoSuchFieldException notDefined) {
                    continue;
                }
                assertEquals(name + "/" + field.getName(), Integer.toHexString(field.getInt(null)),
                        Integer.toHexString(same.getInt(null)));
                checked++;
            }
        }
        assertTrue(checked > 0);
    }
}
