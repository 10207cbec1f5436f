/*
 * Drives ApplicationXmlFilter as Ant would, against a generated application.xml in a JUnit
 * temporary folder. The first test sets the ssm.ws.vN properties, runs the task and checks which
 * web-service modules survive, how the output is laid out, and that no file handle stays open. The
 * second covers a missing destination, a missing source and a folder as destination. task() binds
 * each task to the Project before any setter runs.
 */
package com.ibm.melnenix.ssm.install.ant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs {@link ApplicationXmlFilter} through Ant's own API.
 */
class ApplicationXmlFilterTest
{
    /**
     * Shared prefix of the four web-service module ids; adding a version and "-war" gives ids such
     * as WAR_melnenix.local.ws-v1-war.
     */
    private static final String WS = "WAR_melnenix.local.ws-";

    @TempDir
    Path dir;

    /**
     * Keeps enabled ws-vN modules and other modules, drops the rest, and indents the output.
     */
    @Test
    void filtersWebServiceModules() throws Exception
    {
        Project project = new Project();
        project.init();
        // The case varies on purpose: "TRUE" for v2 must still keep its module, "false" drops v3,
        // and v4 has no property at all, so the asserts below expect it dropped too.
        project.setProperty("ssm.ws.v1", "true");
        project.setProperty("ssm.ws.v2", "TRUE");
        project.setProperty("ssm.ws.v3", "false");
        File out = dir.resolve("out.xml").toFile();
        ApplicationXmlFilter task = task(project);
        task.setSourceApplicationXml(source());
        task.setDestination(out);
        task.execute();

        String xml = Files.readString(out.toPath());
        for (String id : new String[] {"EJB_core", "WAR_web", WS + "v1-war", WS + "v2-war"})
        {
            assertTrue(xml.contains("<module id=\"" + id + "\">"), id);
        }
        assertFalse(xml.contains("v3-war"));
        assertFalse(xml.contains("v4-war"));
        assertTrue(xml.contains("\n  <module"));
        assertFalse(xml.lines().anyMatch(String::isBlank));
        // No handle on the output is left open.
        try (Stream<Path> handles = Files.list(Path.of("/proc/self/fd")))
        {
            // Lists this process's open descriptors under /proc/self/fd, which exists only on
            // Linux, and resolves each link; a link to the output's real path would mean the task
            // left its writer open.
            assertFalse(handles.map(ApplicationXmlFilterTest::target).anyMatch(out.toPath().toRealPath()::equals));
        }
    }

    /**
     * A missing destination or source fails; a directory destination gets application.xml.
     */
    @Test
    void errorPathsAndDirectoryDestination() throws Exception
    {
        Project project = new Project();
        project.init();
        ApplicationXmlFilter noDestination = task(project);
        noDestination.setSourceApplicationXml(source());
        assertThrows(BuildException.class, noDestination::execute);

        File missing = dir.resolve("missing.xml").toFile();
        // A missing source fails in the setter, before execute is ever called.
        assertThrows(BuildException.class, () -> task(project).setSourceApplicationXml(missing));

        // The out subfolder keeps the written application.xml apart from the source file of the
        // same name in the parent folder.
        File outDir = Files.createDirectory(dir.resolve("out")).toFile();
        ApplicationXmlFilter task = task(project);
        task.setSourceApplicationXml(source());
        task.setDestination(outDir);
        task.execute();
        assertTrue(new File(outDir, "application.xml").isFile());
    }

    /**
     * Turns a descriptor link into the file it points at; a link that cannot be read, such as one
     * closed after listing, is returned as is and so never equals the output path.
     */
    private static Path target(Path handle)
    {
        try
        {
            return Files.readSymbolicLink(handle);
        }
        catch (IOException e)
        {
            return handle;
        }
    }

    private static ApplicationXmlFilter task(Project project)
    {
        ApplicationXmlFilter task = new ApplicationXmlFilter();
        task.setProject(project);
        return task;
    }

    private File source() throws Exception
    {
        StringBuilder xml = new StringBuilder("<application>\n");
        xml.append("  <module id=\"EJB_core\"><ejb>core.jar</ejb></module>\n");
        xml.append("  <module id=\"WAR_web\"><web><web-uri>web.war</web-uri></web></module>\n");
        for (int v = 1; v <= 4; v++)
        {
            xml.append("  <module id=\"" + WS + "v" + v + "-war\"><web><web-uri>v" + v + ".war</web-uri></web></module>\n");
        }
        return Files.writeString(dir.resolve("application.xml"), xml.append("</application>\n")).toFile();
    }
}
