/*
 * Searches a SOAP element tree for elements whose local name matches a tag, ignoring case. Both
 * searches go depth-first, test an element before its children, and skip child nodes that are not
 * SOAPElement.
 */
package lafx.ws.support.xml;

import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPElement;

public class LWSoap {

    public static boolean isElementByName(SOAPElement element, String tagName) {
        if (element.getElementName().getLocalName().equalsIgnoreCase(tagName)) {
            return true;
        }
        return false;
    }

    /**
     * Appends matches to the caller's list in document order. Once an element matches, its
     * descendants are not searched, so a match nested inside another match is not collected.
     */
    public static void findAllElementsByName(SOAPElement element, String tagName, List listElements) {
        if (!isElementByName(element, tagName)) {
            for (Iterator ites = element.getChildElements(); ites.hasNext(); ) {
                Object entity = ites.next();
                if (entity instanceof SOAPElement) {
                    findAllElementsByName((SOAPElement) entity, tagName, listElements);
                }
            }
        } else {
            listElements.add(element);
        }

    }

    /**
     * Returns null when nothing matches, and stops at the first child subtree that yields a match.
     */
    public static SOAPElement findFirstElementsByName(SOAPElement element, String tagName) {
        SOAPElement firstElement = null;
        if (isElementByName(element, tagName)) {
            firstElement = element;
        } else {
            for (Iterator ites = element.getChildElements(); ites.hasNext(); ) {
                Object entity = ites.next();
                if (entity instanceof SOAPElement) {
                    firstElement = findFirstElementsByName((SOAPElement) entity, tagName);
                    if (firstElement != null) {
                        break;
                    }
                }
            }
        }
        return firstElement;
    }
}
