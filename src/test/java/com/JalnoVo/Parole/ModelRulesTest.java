/*
 * Plain JUnit tests for the document model. The first test saves an Account holding a node, a
 * flag, a field, a mail folder, a sent message and a linked replica, then reloads the file and
 * compares each part. The other tests check that tree queries and moves keep parent relations
 * consistent, and that a mail's status decides whether its flags, sending or unsending may change.
 * Each test writes to a TemporaryFolder.
 */
package com.JalnoVo.Parole;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** The rules the jobs rest on: the document file, tree relations, node flags, mail status. */
public class ModelRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void saveThenLoadGivesTheSameDocument() throws Exception {
        File f = tmp.newFile("doc.treedata");
        Account acc = new Account(f);
        Knoten a = new Knoten(acc.getRoot());
        a.setName("Alpha");
        a.setFlag(34, true);
        a.getContent().list.add(new Felder(new FieldSpec("User", "name", (short) 256), "anna"));
        FolderNode folder = new FolderNode(acc.getRoot());
        MailMessage m = MailMessage.create(folder, true);
        m.sendTo(acc.getIdentity("bob@example.org"));
        acc.addReplik("7", "Tablet", 1).setLink(a);
        acc.save();
        // Saving clears the changed state.
        assertFalse(acc.isChanged());

        Account b = Account.load(f);
        assertEquals(acc.getId(), b.getId());
        Knoten a2 = b.getNode(a.getId());
        assertEquals("Alpha", a2.getName());
        assertTrue(a2.hasFlag(34));
        // The loaded node's parent is the loaded root object itself, not an equal copy.
        assertSame(b.getRoot(), a2.getParent());
        // The node's fields are loaded before its content is compared.
        a2.ensureLoaded();
        assertTrue(a2.getContent().getFeld(0).sameAs(a.getContent().getFeld(0)));
        assertTrue(b.getNode(folder.getId()).isMailFolder());
        MailMessage m2 = (MailMessage) b.getNode(m.getId());
        assertEquals("bob@example.org", m2.getReceivers()[0].getMail());
        assertTrue(m2.getMails()[0].isSent());
        // A mail that sendTo marked as sent reads back with status code 1.
        assertEquals(1, m2.getMails()[0].getStatus().code);
        assertSame(a2, b.getLocalReplik().getLink());
        assertEquals(acc.getRoot(1).getId(), b.getRoot(1).getId());
    }

    @Test
    public void treeRelationsFollowMoves() {
        Account acc = new Account(new File(tmp.getRoot(), "t.treedata"));
        Knoten root = acc.getRoot(), x = new Knoten(root), y = new Knoten(x), z = new Knoten(root);
        assertTrue(root.isAncestorOf(y));
        assertFalse(y.isAncestorOf(y));
        // depthOf counts the steps up to the given ancestor: y to x to root is 2. It gives -1 when
        // the argument is not an ancestor, as z is not.
        assertEquals(2, y.depthOf(root));
        assertEquals(-1, y.depthOf(z));
        assertSame(root, y.commonAncestor(z));
        // When one node is an ancestor of the other, that node is the common ancestor.
        assertSame(x, y.commonAncestor(x));
        y.moveTo(z);
        assertSame(z, y.getParent());
        assertFalse(x.hasChildren());
        assertTrue(y.isInSubtree(z));
        z.moveTo(y); // under its own child: refused
        assertSame(root, z.getParent());
        assertFalse(root.isNavigable());
    }

    @Test
    public void mailStatusDecidesWhatMayChange() {
        Account acc = new Account(new File(tmp.getRoot(), "m.treedata"));
        MailMessage m = MailMessage.create(new FolderNode(acc.getRoot()), true);
        Identity bob = acc.getIdentity("bob@example.org");
        // Adding a receiver, or sending to one, a second time returns false.
        assertTrue(m.addReceiver(bob));
        assertFalse(m.addReceiver(bob));
        assertTrue(m.hasUnsent());
        Mail mail = m.getMails()[0];
        assertTrue(m.sendTo(bob));
        assertFalse(m.sendTo(bob));
        // A sent mail with status 1 can still be unsent and changed, so setting flag 4 succeeds.
        assertTrue(mail.canUnsend() && mail.isChangeable());
        assertTrue(m.setFlag(mail, 4, true));
        m.unsend(bob);
        assertFalse(mail.isSent());
        m.sendTo(bob);
        mail.status = new Mail.MailStatus(4, null); // delivered to the server: fixed
        // With status 4 the mail is neither changeable nor unsendable, so clearing the flag fails
        // and the flags stay at 4.
        assertFalse(mail.isChangeable() || mail.canUnsend());
        assertFalse(m.setFlag(mail, 4, false));
        assertEquals(4, mail.getFlags());
        // Resending puts the status back to code 1.
        assertTrue(m.resendTo(bob));
        assertEquals(1, mail.getStatus().code);
    }
}
