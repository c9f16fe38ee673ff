// Makes the Android libraries and resources usable by Maven (run by gmavenplus in the initialize phase):
// unpacks each AAR dependency (Caldroid jetified to androidx first), puts its classes.jar on the
// compile and test class paths, rewrites the aapt2-only syntax of its res/ for Debian's aapt, then links
// src/main/res with every library's res/ into R classes and the resources apk that Robolectric reads.
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

File target = new File(project.build.directory)
File unpacked = new File(target, 'aar')
def onClassPath = new DefaultArtifactHandler('jar')
onClassPath.addedToClasspath = true
List<File> resDirs = []
List<String> packages = []

project.artifacts.findAll { it.type == 'aar' }.sort { it.artifactId }.each { aar ->
    File dir = new File(unpacked, aar.artifactId)
    if (!dir.exists()) {
        File source = aar.file
        if (aar.groupId == 'com.roomorama') {
            source = new File(target, "${aar.artifactId}-jetified.aar")
            unpacked.mkdirs()
            Processor.@Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, (String) null)
                    .transform2([new FileMapping(aar.file, source)] as Set, true, false)
        }
        new ZipFile(source).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { entry ->
                File out = new File(dir, entry.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(entry).bytes
            }
        }
        new File(dir, 'res').mkdirs()
        new File(dir, 'res').eachFileRecurse { file ->
            if (!file.name.endsWith('.xml')) return
            String text = file.text
            String folder = file.parentFile.name
            if (folder.startsWith('values')) {
                text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                text = text.replaceAll(/<attr format="[^"]*" name="android:/, '<attr name="android:')
            } else if (folder.startsWith('layout')) {
                text = text.replace('"@id/', '"@+id/')
            }
            file.text = text
        }
    }
    aar.file = new File(dir, 'classes.jar')
    aar.artifactHandler = onClassPath
    if (new File(dir, 'res').list()) {
        resDirs << new File(dir, 'res')
    }
    packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
}

File generated = new File(target, 'generated-sources/r')
generated.mkdirs()
List<String> aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
        '-M', "${project.basedir}/src/main/AndroidManifest.xml",
        '-S', "${project.basedir}/src/main/res"]
resDirs.each { aapt += ['-S', it.path] }
aapt += ['-A', "${project.basedir}/src/main/assets", '-I', project.properties['android.jar'],
        '-J', generated.path, '--extra-packages', packages.unique().join(':'), '-F', "${target}/resources.ap_"]
Process process = aapt.execute()
process.consumeProcessOutput(System.out, System.err)
if (process.waitFor() != 0) {
    throw new IllegalStateException('aapt failed: ' + aapt.join(' '))
}
project.addCompileSourceRoot(generated.path)
project.addCompileSourceRoot("${project.basedir}/stubs")
