/*
 * Supplies the "General" title plus a label and help text for each of five job settings:
 * description, processingThreadPoolSize, transactionTimeout, productRevision and supportSystem.
 * Keys are the field name plus ".name" or ".help", so a renamed field needs matching keys here.
 */
package cmg.services.config;

import java.util.ListResourceBundle;

public class JobProfileRB extends ListResourceBundle {

    public Object[][] getContents() {
	return contents;
    }

    static final Object[][] contents = {
	    { "name", "General" },
	    { "description.name", "Description" },
	    { "description.help", "Describes this configuration." },
	    { "processingThreadPoolSize.name", "Thread Pool Size" },
	    { "processingThreadPoolSize.help", "Set processing thread pool size." },
	    { "transactionTimeout.name", "Transaction Timeout" },
	    { "transactionTimeout.help", "Set timeout for transactions." },
	    { "productRevision.name", "Product Revision" },
	    { "productRevision.help", "Set product revision" },
	    { "supportSystem.name", "Support System" },
	    { "supportSystem.help", "Used to configure the support system." }, };
}
