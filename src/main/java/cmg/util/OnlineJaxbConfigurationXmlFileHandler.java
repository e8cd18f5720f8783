package cmg.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.util.JAXBSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

/**
 * Reads, checks and writes a configuration XML file through the JAXB classes of a package,
 * against its XML schema.
 */
public abstract class OnlineJaxbConfigurationXmlFileHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the package of the JAXB classes
	 */
	protected abstract String getJAXBContext();

	/**
	 * @return the root element that holds the object
	 */
	public abstract JAXBElement<?> getJAXBElement(Object aObject);

	/**
	 * Checks the rules of the configuration that the schema does not hold.
	 */
	public abstract void validate(Object aConfig) throws Exception;

	public Schema getSchema(URL xsdUrl) throws Exception {
		return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsdUrl);
	}

	/**
	 * @return the value of the file's root element, checked against the schema
	 */
	public Object read(InputStream in, URL xsdUrl) throws Exception {
		try {
			final Unmarshaller unmarshaller = JAXBContext.newInstance(getJAXBContext(),
					getClass().getClassLoader()).createUnmarshaller();
			unmarshaller.setSchema(getSchema(xsdUrl));
			Object result = unmarshaller.unmarshal(in);
			if (result instanceof JAXBElement) {
				result = ((JAXBElement<?>) result).getValue();
			}
			return result;
		} finally {
			in.close();
		}
	}

	/**
	 * @throws Exception when the object does not follow the schema
	 */
	public void validate(Object aConfig, Schema schema) throws Exception {
		final JAXBContext context = JAXBContext.newInstance(getJAXBContext(), getClass().getClassLoader());
		schema.newValidator().validate(new JAXBSource(context, getJAXBElement(aConfig)));
	}

	/**
	 * Writes the object to the file, after checking it against the schema.
	 */
	public void write(Object aConfig, URL xsdUrl, String fileName) throws Exception {
		final Marshaller marshaller = JAXBContext.newInstance(getJAXBContext(), getClass().getClassLoader())
				.createMarshaller();
		marshaller.setSchema(getSchema(xsdUrl));
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		final OutputStream out = new FileOutputStream(fileName);
		try {
			marshaller.marshal(getJAXBElement(aConfig), out);
		} finally {
			out.close();
		}
	}
}
