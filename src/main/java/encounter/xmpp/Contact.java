package encounter.xmpp;

/**
 * 在场联系人（XmppControllerImpl 的集合元素）.
 */
public class Contact {
}
