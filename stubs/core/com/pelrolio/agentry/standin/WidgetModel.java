package com.pelrolio.agentry.standin;

import com.sap.mobile.platform.core.openui.AutosizeBehavior;

import java.util.Map;

/**
 * The stand-in core's state of one widget of a screen: its definition, its place on the screen and
 * the value typed into it, which the screen set keeps until it saves or drops its changes.
 */
final class WidgetModel {
    /** The model of the widget whose interop is being constructed: its shadow takes it. */
    static WidgetModel creating;

    final ScreenController screen;
    final Definition.Widget definition;
    final int id;
    /** The value typed since the last save, or null when none was. */
    String typed;
    /** The invalid value whose warning the user accepted. */
    String acceptedWarning;
    /** An extension widget's: fixed, or sized to its content at its own request. */
    AutosizeBehavior autosize;

    WidgetModel(ScreenController screen, Definition.Widget definition, int id) {
        this.screen = screen;
        this.definition = definition;
        this.id = id;
    }

    /** The saved value: the current row's field, or the definition's value. */
    String saved() {
        return saved(definition, screen.screenSet().currentRow());
    }

    /** A widget's saved value in that row (null: none): its field there, or the definition's value. */
    static String saved(Definition.Widget definition, Map<String, String> row) {
        if (definition.location) {
            return Locations.current();
        }
        String value = definition.field != null && row != null ? row.get(definition.field) : definition.value;
        return value == null ? "" : value;
    }

    String value() {
        return typed != null ? typed : saved();
    }

    boolean changed() {
        return typed != null && !typed.equals(saved());
    }

    /** Writes the typed value into the row or the definition. */
    void save() {
        if (changed()) {
            // The next transmit sends the change.
            StandInCore.recordChange(definition.label + "=" + typed);
            Map<String, String> row = screen.screenSet().currentRow();
            if (definition.field != null && row != null) {
                row.put(definition.field, typed);
            } else {
                definition.value = typed;
            }
        }
        typed = null;
    }

    /** A state of the definition: true, false, or what its rule makes of the named widget's value. */
    boolean state(String rule) {
        boolean not = rule.startsWith("!");
        String value = not ? rule.substring(1) : rule;
        for (WidgetModel widget : screen.widgets()) {
            if (value.equals(widget.definition.label)) {
                value = widget.value();
                break;
            }
        }
        return not != "true".equals(value);
    }

    boolean valid() {
        return definition.pattern == null || value().matches(definition.pattern);
    }
}
