/*
 * Drives the welcome page in the running workbench as a user would. Before each test it shows the
 * intro in the first window, keeps the reference of the view that hosts it and the first Browser
 * in the shell, and waits until welcome.html has fully loaded. Tests click page elements by id or
 * set window.location from script, then poll with TestUtil until the part state, perspective,
 * workspace, log or system-browser record changes. Wizards opened by a link are driven by a
 * display timer armed before the click, so the driver runs from the event loop while the wizard
 * shows.
 */
package com.ti.ccstudio.branding.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.ViewIntroAdapterPart;
import org.eclipse.ui.intro.IIntroPart;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The welcome page in the running workbench, used as a user clicks it.
 */
public class CCSIntroPartTest {

    /**
     * A live-action URL naming the class that sets the intro's window state; arguments follow '?'
     * and are separated by '&'.
     */
    private static final String STATE_ACTION = "liveaction:com.ti.ccstudio.branding.actions.SetIntroWindowStateLiveAction";

    /**
     * A new folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IIntroPart intro;
    private IWorkbenchPage page;
    private IWorkbenchPartReference introView;
    private Browser browser;

    @Before
    public void showWelcomePage() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        intro = PlatformUI.getWorkbench().getIntroManager().showIntro(window, false);
        page = window.getActivePage();
        // The intro lives in this view, and its part reference is what getPartState and
        // setPartState take.
        introView = page.getReference(page.findView("org.eclipse.ui.internal.introview"));
        // The predicate accepts any Browser, so this takes the first one found depth-first in the
        // window.
        browser = TestUtil.find(window.getShell(), Browser.class, b -> true);
        // Waiting for readyState "complete" makes sure the elements the tests click by id exist.
        TestUtil.waitUntil("the welcome page", () -> browser.getUrl().endsWith("/webcontents/welcome.html")
            && "complete".equals(browser.evaluate("return document.readyState")));
    }

    private void click(String id) {
        // The id is placed inside single quotes in the script, so it must not contain one.
        browser.execute("document.getElementById('" + id + "').click()");
    }

    private void go(String location) {
        // Navigating by script goes through the page's location handling, the same way a link
        // would.
        browser.execute("window.location.href = '" + location + "'");
    }

    /** Runs the driver on the wizard dialog once the page's link has opened it and it shows. */
    private void whenWizardOpens(Consumer<Shell> driver) {
        Display display = Display.getCurrent();
        // Polls every 200 ms and keeps rescheduling itself while no wizard shell is found.
        display.timerExec(200, new Runnable() {
            Shell seen;

            public void run() {
                // A JFace dialog sets its shell's data to the dialog itself, which is how the
                // wizard's shell is told apart from the others.
                Shell wizard = Arrays.stream(display.getShells())
                    .filter(shell -> shell.getData() instanceof WizardDialog).findFirst().orElse(null);
                // The driver only runs once the same shell is seen on two ticks in a row, e.g.
                // first found at 200 ms and driven at 400 ms, so it never runs on the tick the
                // shell appears.
                if (wizard != null && wizard == seen) {
                    driver.accept(wizard);
                } else {
                    seen = wizard;
                    display.timerExec(200, this);
                }
            }
        });
    }

    private static void press(Shell shell, String label) {
        // Fires Selection straight at the first button whose text equals the label exactly; the
        // IDialogConstants labels match what JFace puts on the buttons.
        TestUtil.find(shell, Button.class, b -> label.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
    }

    private int introState() {
        return page.getPartState(introView);
    }

    @Test
    public void introShowsTheWelcomePage() {
        assertTrue(PlatformUI.getWorkbench().getIntroManager().getIntro() instanceof CCSIntroPart);
        assertSame(BrandingPlugin.getImage("obj/welcome16.gif"), intro.getTitleImage());
    }

    @Test
    public void homeBackAndForwardFollowTheHistory() throws Exception {
        File second = folder.newFile("second.html");
        Files.write(second.toPath(), "<html><body>Second</body></html>".getBytes());
        // Loading a local file straight into the browser adds a history entry after the welcome
        // page, so Back gets something to return to.
        browser.setUrl(second.toURI().toString());
        TestUtil.waitUntil("the second page", () -> browser.getUrl().endsWith("second.html"));

        IActionBars bars = intro.getIntroSite().getActionBars();
        IAction back = bars.getGlobalActionHandler(ActionFactory.BACK.getId());
        IAction forward = bars.getGlobalActionHandler(ActionFactory.FORWARD.getId());
        // Back and Forward enable only after the navigation has been noticed, so each is waited
        // for before it is run.
        TestUtil.waitUntil("Back enabled", back::isEnabled);
        back.run();
        TestUtil.waitUntil("the welcome page", () -> browser.getUrl().endsWith("welcome.html"));
        TestUtil.waitUntil("Forward enabled", forward::isEnabled);
        forward.run();
        TestUtil.waitUntil("the second page again", () -> browser.getUrl().endsWith("second.html"));

        // The Home action is found by its tooltip; the cast expects every toolbar item to be an
        // ActionContributionItem.
        Arrays.stream(bars.getToolBarManager().getItems()).map(item -> ((ActionContributionItem) item).getAction())
            .filter(action -> "Home".equals(action.getToolTipText())).findFirst().get().run();
        TestUtil.waitUntil("the welcome page from Home", () -> browser.getUrl().endsWith("welcome.html"));
    }

    @Test
    public void createProjectLink() {
        // Maximized first, so that cancelling can show the state is kept while finishing restores
        // the view.
        page.setPartState(introView, IWorkbenchPage.STATE_MAXIMIZED);
        whenWizardOpens(wizard -> press(wizard, IDialogConstants.CANCEL_LABEL));
        click("createProject");
        // Nothing is expected to change here, so there is no event to wait for and a fixed pause
        // stands in for one.
        TestUtil.idle(2000);
        assertEquals(IWorkbenchPage.STATE_MAXIMIZED, introState());

        whenWizardOpens(wizard -> {
            // The first editable Text in the wizard is taken as the project name field.
            TestUtil.find(wizard, Text.class, Text::getEditable).setText("created");
            press(wizard, IDialogConstants.FINISH_LABEL);
        });
        click("createProject");
        TestUtil.waitUntil("the view restored", () -> introState() == IWorkbenchPage.STATE_RESTORED);
        assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("created").exists());
    }

    @Test
    public void importProjectLink() throws Exception {
        File project = folder.newFolder("imported");
        // A minimal .project with just a name is enough for the import to recognise the folder as
        // a project.
        Files.write(new File(project, ".project").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<projectDescription><name>imported</name></projectDescription>").getBytes());
        whenWizardOpens(wizard -> {
            Combo directory = TestUtil.find(wizard, Combo.class, Combo::isEnabled);
            directory.setText(project.getPath());
            Event enter = new Event();
            enter.detail = SWT.TRAVERSE_RETURN;
            // A Traverse event with TRAVERSE_RETURN acts as pressing Enter in the directory box,
            // so the wizard reads the folder before Finish is pressed.
            directory.notifyListeners(SWT.Traverse, enter);
            press(wizard, IDialogConstants.FINISH_LABEL);
        });
        click("importProject");
        TestUtil.waitUntil("the imported project",
            () -> ResourcesPlugin.getWorkspace().getRoot().getProject("imported").exists());
    }

    @Test
    public void introWindowStateLinks() {
        click("maximize");
        TestUtil.waitUntil("the view maximized", () -> introState() == IWorkbenchPage.STATE_MAXIMIZED);
        click("restore");
        TestUtil.waitUntil("the view restored", () -> introState() == IWorkbenchPage.STATE_RESTORED);
        // The upper-case argument MAXIMIZED is accepted as well.
        go(STATE_ACTION + "?MAXIMIZED");
        TestUtil.waitUntil("the view maximized", () -> introState() == IWorkbenchPage.STATE_MAXIMIZED);

        // None of these three should change the state: in LiveAction.run an action is skipped
        // unless it gets exactly getArgCount arguments, which rules out the second URL with two
        // and the third with none.
        go(STATE_ACTION + "?minimized");
        go(STATE_ACTION + "?restored&restored");
        go(STATE_ACTION);
        TestUtil.idle(2000);
        assertEquals(IWorkbenchPage.STATE_MAXIMIZED, introState());
        // executeLiveAction reports live-action URLs as handled, so the browser stays on the
        // welcome page instead of navigating to them.
        assertTrue(browser.getUrl().endsWith("/webcontents/welcome.html"));
    }

    @Test
    public void scriptFunctions() throws Exception {
        click("simple");
        TestUtil.waitUntil("the simple perspective", () -> "com.ti.ccstudio.TISimplePerspective".equals(perspective()));
        click("isSimple");
        // The isSimple link writes the current mode into the element with id "mode", which the
        // test reads back.
        TestUtil.waitUntil("simple mode", () -> "Simple".equals(browser.evaluate("return document.getElementById('mode').textContent")));
        click("advanced");
        TestUtil.waitUntil("the advanced perspective", () -> "com.ti.ccstudio.TICPerspective".equals(perspective()));
        click("isSimple");
        TestUtil.waitUntil("advanced mode", () -> "Advanced".equals(browser.evaluate("return document.getElementById('mode').textContent")));
        // Passing the string 'true' must leave the advanced perspective in place, which the
        // assertion after the pause checks.
        browser.evaluate("setSimpleMode('true')");
        TestUtil.idle(1000);
        assertEquals("com.ti.ccstudio.TICPerspective", perspective());

        TestUtil.LOG.clear();
        // A malformed URL makes openSystemBrowser return null to the script and log the
        // MalformedURLException.
        assertNull(browser.evaluate("return openSystemBrowser('no url')"));
        assertTrue(TestUtil.LOG.stream().anyMatch(status -> status.getException() instanceof MalformedURLException));

        browser.execute("document.getElementById('url').value = 'https://example.com/opened'");
        click("open");
        // The test environment's system browser writes each URL it gets into the file named by
        // SYSTEM_BROWSER_LOG, which systemBrowserOpened reads.
        TestUtil.waitUntil("the system browser", () -> TestUtil.systemBrowserOpened("https://example.com/opened"));
    }

    private String perspective() {
        return page.getPerspective().getId();
    }

    @Test
    public void leavingStandbyMaximizes() {
        page.setPartState(introView, IWorkbenchPage.STATE_RESTORED);
        ((ViewIntroAdapterPart) introView.getPart(false)).setStandby(false);
        TestUtil.waitUntil("the view maximized", () -> introState() == IWorkbenchPage.STATE_MAXIMIZED);
    }
}
