/*
 * Sends each notification event as a plain-text e-mail over SMTP, with a subject based on whether
 * the rule triggered or recovered and the pretty-printed event as the body. The server, sender and
 * recipient settings are plain strings that are loaded from and saved to XML through XmlToolkit
 * and used unchanged when the message is built. Any failure while building or sending the message
 * is reported to the exception handler together with the current configuration.
 */
package com.lansatra.console.notification;

import com.lansatra.console.event.ExceptionEvent;
import com.lansatra.console.util.XmlToolkit;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.w3c.dom.Element;

public class NotificationActionMail extends AbstractNotificationAction {

	private static final String MAILER = "JRockit Console Automailer";
	public static final String NAME = "Send e-mail";
	public static final String DESCRIPTION = "E-mails the notification event using the user defined" +
											" settings.";
	// Debugging flag
	private final boolean m_debug = false;
	
	// Settings
	private String m_smtpServer;
	private String m_from;
	private String m_to;
	private String m_cc;
	private String m_bcc;
		
	public void handleNotificationEvent(final NotificationEvent e) {
		// Extract subject (If rule is triggered, recovered, etc)
		String subject = getSubject(e);

		// And send!
		sendEMail(subject, NotificationToolkit.prettyPrint(e));
	}
	
	/**
	 * A new Session is built on each call with only the SMTP host set and no authenticator, so
	 * nothing is cached between sends.
	 */
	public void sendEMail(final String subject, final String content) {
		Properties props = new Properties();
		props.put("mail.smtp.host", getSmtpServer());
		Session session = Session.getInstance(props, null);
		
		try {
			// Create message
			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(getFrom()));
			// Non-strict parsing accepts a comma-separated list, so one setting can hold several
			// recipients.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(getTo(), false));	
			
			// Set cc and bcc if any
			if (getCc() != null)
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(getCc(), false));
			if (getBcc() != null)
				msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(getBcc(), false));
	
			// Insert extras
			msg.setSubject(subject);
			msg.setText(content);
			msg.setHeader("X-Mailer", MAILER);
			msg.setSentDate(new Date());
	
			// And send
			Transport.send(msg);		
		} catch (Exception e) {
			// Catches every exception, including address parsing errors, and wraps it in an
			// ExceptionEvent whose message includes toString(), that is, the name, sender,
			// recipients and SMTP server.
			getExceptionHandler().handleException(new ExceptionEvent(this, e,
				"A notification rule with an e-mail action has triggered, but the sending\n"+
				"of the e-mail failed, probably due to wrong settings. The e-mail \n" +
				"was sent using the following configuration:\n "+
				this.toString()));
		}
	}
		
	public String getSmtpServer() {
		return m_smtpServer;		
	}
	
	public void setSmtpServer(final String smtpServer) {
		m_smtpServer = smtpServer;
	}

	public String getBcc() {
		return m_bcc;
	}

	public void setBcc(final String bcc) {
		m_bcc = bcc;
	}

	public String getCc() {
		return m_cc;
	}

	public void setCc(final String cc) {
		m_cc = cc;
	}

	public String getFrom() {
		return m_from;
	}

	public void setFrom(final String from) {
		m_from = from;
	}

	public String getTo() {
		return m_to;
	}

	public void setTo(final String to) {
		m_to = to;
	}

	public String getSubject(final NotificationEvent e) {
		// Triggered is checked before recovered, so an event flagged as both gets the triggered
		// subject; for a rule named Heap that is: The rule "Heap" has triggered!
		if (e.wasTriggered()) return "The rule \"" + e.getRule().getName() + "\" has triggered!";
		if (e.wasRecovered()) return "The rule \"" + e.getRule().getName() + "\" has recovered!";
		// An event that is neither triggered nor recovered gets the generic "was invoked" wording.
		return "The rule \"" + e.getRule().getName() + "\" was invoked!";	
	}

	public String getName() { return NAME; }

	public String getDescription() { return DESCRIPTION; }
	
	public String toString() {
		// CC and BCC are left out of this summary.
		return getName() + "\nFrom: " + getFrom() + "\nTo: " + getTo() + "\nSMTP: " + getSmtpServer();
	}

	public void initializeFromXml(Element node) {
		// Fetch settings		
		String smtpServer = XmlToolkit.getSetting(node, "smtp_server", "mail.example.com");
		String from = XmlToolkit.getSetting(node, "email_from", "email@example.com");
		String to = XmlToolkit.getSetting(node, "email_to", "email@example.com");
		// A null default means an absent CC or BCC setting leaves those headers unset, since
		// sendEMail skips null lists.
		String cc = XmlToolkit.getSetting(node, "email_cc", null);
		String bcc = XmlToolkit.getSetting(node, "email_bcc", null);
		
		// Apply settings
		setSmtpServer(smtpServer);
		setFrom(from);
		setTo(to);
		setCc(cc);
		setBcc(bcc);
	}

	public void exportToXml(Element actionNode) {
		// Fill in e-mail specific settings
		XmlToolkit.setSetting(actionNode, "smtp_server", getSmtpServer());
		XmlToolkit.setSetting(actionNode, "email_from", getFrom());
		XmlToolkit.setSetting(actionNode, "email_to", getTo());
		XmlToolkit.setSetting(actionNode, "email_cc", getCc());
		XmlToolkit.setSetting(actionNode, "email_bcc", getBcc());
	}	
	
}
