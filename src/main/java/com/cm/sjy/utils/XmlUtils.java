/*
 * Updates or adds child elements of an XML file's root and writes the whole document back to the
 * same path. The map overload parses the file once, hands each entry to the private document-level
 * helper, then serializes once. The single-key overload does the same lookup-or-append inline with
 * its own parse and write. Every failure is caught and only logged, so callers never see an
 * exception.
 */
package com.cm.sjy.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xutils.common.util.LogUtil;

public class XmlUtils {

    /**
     * Created lazily by getInstance and shared by every caller; the class keeps no other state.
     */
    private static XmlUtils instance;

    private XmlUtils() {

    }

    public static XmlUtils getInstance() {
        if (instance == null) {
            synchronized (XmlUtils.class) {
                instance = new XmlUtils();
            }
        }
        return instance;
    }

    /**
     * With a null or empty map nothing is read or written. A parse failure skips the write, so the
     * file stays untouched.
     */
    public void setXmlValue(String path, HashMap<String, Object> hashMap) {

        try {
            if (hashMap != null&&hashMap.size()>0) {
                Long start = System.currentTimeMillis();
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(new File(path));

                Iterator<Map.Entry<String, Object>> iterator = hashMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Each entry is applied to the same in-memory document, so the file is written
                    // once however many keys there are.
                    setXmlValue(document, key, value);
                }

                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(document);
                // Opening the stream truncates the file before the identity transform writes the
                // updated tree. Try-with-resources closes the stream even if the transform throws.
                try (FileOutputStream out = new FileOutputStream(path)) {
                    StreamResult result = new StreamResult(out);
                    transformer.transform(source, result);
                }
                LogUtil.e("DOM方式耗时：" + (System.currentTimeMillis() - start));
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

    }

    /**
     * Errors here, including a null value whose toString throws, are logged and swallowed. That
     * entry is skipped and the caller's loop goes on with the next key.
     */
    private void setXmlValue(Document document, String key, Object value) {
        if (document == null) {
            return;
        }
        try {
            Long start = System.currentTimeMillis();
            Element root = document.getDocumentElement();
            String valueStr = value.toString();
            Text valueText = document.createTextNode(valueStr);

            // getElementsByTagName searches all descendants in document order, not just direct
            // children. For <r><b><k>1</k></b><k>2</k></r> and key k, the nested k comes first.
            NodeList nodelist = root.getElementsByTagName(key);
            int len = nodelist.getLength();
            LogUtil.e("len = "+len);
            if (len > 0) {
                // Only that first match changes. Later elements with the same tag keep their text.
                Element childNode = (Element) nodelist.item(0);
                LogUtil.e("键名: " + childNode.getNodeName() + "|键值: "
                        + (childNode.getFirstChild() == null ? null : childNode.getFirstChild().getNodeValue())
                        + "|传入值: " + valueStr);
                // setTextContent drops all existing children of the element, including nested
                // elements, and leaves a single text node.
                childNode.setTextContent(valueStr);
                LogUtil.e("设置之后,value: "
                        + (childNode.getFirstChild() == null ? null : childNode.getFirstChild().getNodeValue()));
            } else {
                // The text node created earlier is only used on this branch, giving the new
                // element the value as its sole child.
                Element newNode = document.createElement(key);
                LogUtil.e("else - - - "+newNode.getNodeName());
                newNode.appendChild(valueText);
                // 将新增元素插入root元素的的末尾
                root.appendChild(newNode);
            }
            LogUtil.e("DOM方式耗时：" + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * Parses and rewrites the file on every call. Updating several keys this way costs one full
     * read and write per key, while the map overload needs only one.
     */
    public void setXmlValue(String path, String key, Object value) {
        Long start = System.currentTimeMillis();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            Document document = builder.parse(new File(path));

            Element root = document.getDocumentElement();
            // A null value throws here; the catch below logs it, and the file is neither modified
            // nor rewritten.
            String valueStr = value.toString();
            Text valueText = document.createTextNode(valueStr);

            NodeList nodelist = root.getElementsByTagName(key);
            int len = nodelist.getLength();
            LogUtil.e("len = "+len);
            // Same rule as the map path: overwrite the first match anywhere under the root,
            // otherwise append a new element as the root's last child.
            if (len > 0) {
                Element childNode = (Element) nodelist.item(0);
                LogUtil.e("键名: " + childNode.getNodeName() + "|键值: "
                        + (childNode.getFirstChild() == null ? null : childNode.getFirstChild().getNodeValue())
                        + "|传入值: " + valueStr);
                childNode.setTextContent(valueStr);
                LogUtil.e("设置之后,value: "
                        + (childNode.getFirstChild() == null ? null : childNode.getFirstChild().getNodeValue()));
            } else {
                Element newNode = document.createElement(key);
                LogUtil.e("else - - - "+newNode.getNodeName());
                newNode.appendChild(valueText);
                // 将新增元素插入root元素的的末尾
                root.appendChild(newNode);
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(document);
            try (FileOutputStream out = new FileOutputStream(path)) {
                StreamResult result = new StreamResult(out);
                transformer.transform(source, result);
            }
            LogUtil.e("DOM方式耗时：" + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

    }

}
