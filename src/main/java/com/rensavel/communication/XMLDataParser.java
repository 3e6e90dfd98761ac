/*
 * Parses the whole body into a DOM, then walks it recursively with the Java type expected at each
 * point. Scalar types take the element's trimmed text, List types recurse once per child element,
 * and any other class is built through its no-argument constructor and filled field by field
 * through reflection. Field lookup climbs the superclass chain, so inherited fields are set as
 * well. Any failure, whether malformed XML, a missing constructor or an unparsable number, ends as
 * a RensavelException with code -1.
 */
package com.rensavel.communication;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Maps XML onto the entity classes: the root element is the requested type, each child element
 * sets the field of the same name (text for strings, numbers, booleans and enum constants; nested
 * elements for entities), and each child of a list field's element is one list entry. Unknown
 * elements and attributes are skipped.
 */
public class XMLDataParser implements DataParser {

    @Override
    public <T> T parse(String data, Class<T> type) throws RensavelException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(data))).getDocumentElement();
            // The cast checks that the root's value matches the requested class.
            return type.cast(read(root, type));
        } catch (Exception e) {
            // -1 marks a body that could not be read, as opposed to an HTTP status.
            throw new RensavelException(-1, "Unreadable answer: " + e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object read(Element element, Type type) throws Exception {
        // Computed for every element; for a bean it joins the text of all descendants but is only
        // used by the scalar branches.
        String text = element.getTextContent().trim();
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            // Empty or non-numeric text such as "12a" throws, which fails the whole parse.
            return Integer.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            // Only "true", in any case, gives true; any other text gives false.
            return Boolean.valueOf(text);
        } else if (type instanceof Class && ((Class<?>) type).isEnum()) {
            // The text must equal a constant name exactly, otherwise the whole parse fails.
            return Enum.valueOf((Class<Enum>) type, text);
        } else if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class) {
            // For List<Item> the entry type is Item, and each child is read as one.
            Type entryType = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<Object>();
            for (Element child : children(element)) {
                list.add(read(child, entryType));
            }
            return list;
        }
        Class<?> beanClass = (Class<?>) type;
        Constructor<?> constructor = beanClass.getDeclaredConstructor();
        // Lets entities without a public constructor be built.
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        for (Element child : children(element)) {
            Field field = field(beanClass, child.getTagName());
            // Tags with no matching field are skipped.
            if (field != null) {
                // If a tag repeats, the later element overwrites the earlier value.
                field.set(bean, read(child, field.getGenericType()));
            }
        }
        return bean;
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // A static field of that name is passed over and the search continues in the
                // superclass.
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static List<Element> children(Element element) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text, whitespace and comment nodes are skipped.
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
