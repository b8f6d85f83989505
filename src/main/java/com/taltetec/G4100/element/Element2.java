/*
 * Base of every element placed on a print layout: it holds the shared position, size, z-order,
 * colours and owning Snapshot. Subclasses extend isDifferentFrom with their own fields after
 * calling this one. compareTo orders elements by z-order and then by position. getDisplayText
 * picks a caption according to the concrete subclass.
 */
package com.taltetec.G4100.element;

import java.awt.Color;

import com.taltetec.G4100.app.text.Messages;

/**
 * Clase madre de las clases de PrintLayout
 */
public abstract class Element2 implements Comparable {
    public int x = 0;
    public int y = 0;
    /**
     * A higher zOrder sorts earlier in compareLayout; the default is 1.
     */
    public int zOrder = 1;
    public int width = 100;
    public int height = 40;
    public Color foreground = Color.BLACK;
    /**
     * An alpha of 0 makes the default background fully transparent.
     */
    public Color background = new Color(255, 255, 255, 0);
    /**
     * The Snapshot passed to the constructor; isDifferentFrom does not compare it.
     */
    public Snapshot section;

    public Element2(final Snapshot value) {
        this.section = value;
    }

    public boolean isDifferentFrom(final Element2 element) {
        // The class is checked first so that subclasses can cast the argument after calling this
        // method; a null argument throws NullPointerException.
        if (!this.getClass().equals(element.getClass())) return true;
        else if ((x != element.x) || (y != element.y) || (zOrder != element.zOrder)
                || (width != element.width) || (height != element.height)) return true;
        else if (PrintLayout.notEqual(foreground, element.foreground)) return true;
        else if (PrintLayout.notEqual(background, element.background)) return true;
        else return false;
    }

    /**
     * Compara elementos gráficos según su posición
     */
    public int compareLayout(final Element2 element) {
        // With the same z-order, elements run top to bottom by y and then left to right by x.
        // Example: y=10,x=80 sorts after y=10,x=50, and both sort before y=20.
        if (zOrder==element.zOrder) {
            if (y < element.y) return-1;
            if (y > element.y) return 1;
            else return Integer.compare(x, element.x);
        } else {
            // With different z-orders, the higher one comes first; for example, zOrder 2 returns
            // -1 against zOrder 1.
            if (zOrder < element.zOrder) return 1;
            else return -1;
        }
    }

    /**
     * El texto que describe el elemento
     */
    public String getDisplayText() {
        // The caption is chosen by the concrete subclass; a LabelElement returns its text as it
        // stands.
        if (this instanceof LabelElement) return ((LabelElement) this).text;
        else if (this instanceof FieldElement) {
            if (((FieldElement) this).content != null) return ((FieldElement) this).content.toLabel(); else return "-";
        }
            else if (this instanceof ComputedElement) {
            // Type 0 uses the source condition's label, or an empty string when there is no
            // source; the other listed codes map to fixed localized captions.
            switch (((ComputedElement) this).type) {
                case 0:
                    if (((ComputedElement) this).source != null) {
                        return ((ComputedElement) this).source.toLabel();
                    } else return "";
                case 1:
                    return Messages.get("paginaActual");
                case 2:
                    return Messages.get("totalPaginas");
                case 3:
                    return Messages.get("datoIntroducido");
                case 4:
                    return Messages.format("leyendaDeCopia1", new String[] {""});
                case 5:
                    return Messages.get("firma");
                case 6:
                    return Messages.format("texto1", new String[] {Messages.get("condiciones")});
                case 7:
                    return Messages.get("ahora");
                case 8:
                    return Messages.get("certificado");
                case 9:
                    return Messages.get("acumulado");
                case 10:
                    return Messages.get("multiplicador");
                case 11:
                    return Messages.get("multiplicador")+" "+Messages.get("acumulado");

                case 100:
                    return "%";
                case 101:
                    return Messages.get("incrementarPorcentaje");
                case 102:
                    return Messages.get("decrementoSobreOrigen");
                case 103:
                    return Messages.get("dia");
                case 104:
                    return Messages.get("mes");
                case 105:
                    return Messages.get("mesEnLetra");
                case 106:
                    return Messages.get("anio");

                case 107:
                    return Messages.get("diferencia");
                case 108:
                    return Messages.get("suma");
                case 109:
                    return Messages.get("decrementoSobreResultado");
                case 110:
                    return "% "+Messages.get("inverso");
                case 111:
                    return Messages.get("multiplicacion");
                case 112:
                    return Messages.get("division");

                case 113:
                    return Messages.get("observacionesTablasInternas");
            }
        }
        else if (this instanceof LineElement) {
            return Messages.get("linea");
        }
        else if (this instanceof BoxElement) {
            return Messages.get("cuadro");
        }
        else if (this instanceof BarcodeElement) {
            return Messages.get("codigoBarras");
        }
        // Reached for ComputedElement types not listed above and for any subclass not tested here.
        return "";
    }

    @Override
    public int compareTo(final Object o) {
        // The cast is unchecked, so comparing with an object that is not an Element2 throws
        // ClassCastException.
        return compareLayout((Element2)o);
    }
}
