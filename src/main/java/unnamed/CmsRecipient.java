/*
 * Exposes a Bouncy Castle CMS Recipient together with its RecipientId.
 */
package unnamed;

import org.bouncycastle.cms.Recipient;
import org.bouncycastle.cms.RecipientId;

public interface CmsRecipient {
    Recipient getRecipient();
    RecipientId getRecipientId();
}
