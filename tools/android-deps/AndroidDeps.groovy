// Gives the app module what the Android Gradle plugin would: its dependency graph resolved with the
// highest version of each artifact, the AARs unpacked onto the class path, the resources linked by
// aapt2 into one resource table with R classes, BuildConfig, and Robolectric's test_config.properties.
import org.apache.maven.model.Dependency
import org.apache.maven.model.Resource
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.DependencyVisitor
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.util.version.GenericVersionScheme

import java.util.zip.ZipFile

def app = session.projects.find { it.artifactId == 'rallatix' }
def root = app.basedir.parentFile
def work = new File(project.build.directory, 'android')
def system = session.container.lookup(RepositorySystem)
def repoSession = new DefaultRepositorySystemSession(session.repositorySession)
// Every version stays in the graph; the highest one is chosen below, as Gradle does.
repoSession.dependencyGraphTransformer = null
def repos = app.remoteProjectRepositories
def versions = new GenericVersionScheme()
def newer = { a, b -> versions.parseVersion(a.version).compareTo(versions.parseVersion(b.version)) > 0 }

def toAether = { d -> new org.eclipse.aether.graph.Dependency(
        new DefaultArtifact(d.groupId, d.artifactId, d.classifier ?: '', 'jar', d.version), d.scope ?: 'compile') }
def managed = (app.dependencyManagement?.dependencies ?: []).findAll { it.scope != 'import' }.collect(toAether)
def collected = system.collectDependencies(repoSession,
        new CollectRequest(app.dependencies.collect(toAether), managed, repos))

// Deepest first, so that a library's resources come before those of the libraries that use it.
def best = new LinkedHashMap()
def seen = new IdentityHashMap()
collected.root.accept([
        visitEnter: { node -> seen.put(node, true) == null },
        visitLeave: { node ->
            def a = node.artifact
            if (a != null) {
                def key = "${a.groupId}:${a.artifactId}:${a.classifier}".toString()
                if (!best.containsKey(key) || newer(a, best[key])) best[key] = a
            }
            true
        }
] as DependencyVisitor)
['androidx.lifecycle', 'androidx.navigation', 'androidx.activity', 'androidx.fragment'].each { group ->
    def members = best.findAll { k, a -> a.groupId == group }
    def top = members.values().inject(null) { m, a -> m == null || newer(a, m) ? a : m }
    members.each { k, a -> best[k] = a.setVersion(top.version) }
}

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def target = new File(dest, e.name)
            if (e.directory) target.mkdirs()
            else { target.parentFile.mkdirs(); target.withOutputStream { it << z.getInputStream(e) } }
        }
    }
}
def run = { List cmd ->
    def p = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new IllegalStateException("${cmd.take(2).join(' ')} failed:\n$out")
}

def classPath = [:]          // name -> [file, version]
def aars = []
best.values().each { a ->
    File file = null
    for (ext in ['jar', 'aar']) {
        try {
            file = system.resolveArtifact(repoSession, new ArtifactRequest(
                    new DefaultArtifact(a.groupId, a.artifactId, a.classifier, ext, a.version), repos, null)).artifact.file
            break
        } catch (Exception ignored) { }
    }
    if (file == null) return                      // a POM-only module
    def name = "${a.groupId}.${a.artifactId}${a.classifier ? '.' + a.classifier : ''}"
    if (file.name.endsWith('.jar')) { classPath[name] = [file, a.version]; return }
    def dir = new File(work, "aars/$name-${a.version}")
    if (!dir.exists()) unzip(file, dir)
    if (new File(dir, 'classes.jar').exists()) classPath[name] = [new File(dir, 'classes.jar'), a.version]
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { classPath["$name.${it.name}".toString()] = [it, a.version] }
    aars << [name: name, dir: dir, pkg: (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]]
}

// Resources: every AAR's and the app's, linked into one table.
def appPackage = app.properties['android.package']
def manifest = new File(root, 'src/main/AndroidManifest.xml')
def compiled = new File(work, 'compiled'); compiled.mkdirs()
// All of it lives in this module's target, which the app module's clean leaves alone.
def gen = new File(work, 'generated-sources'); gen.deleteDir(); gen.mkdirs()
def zips = []
aars.each { aar ->
    def res = new File(aar.dir, 'res')
    if (!res.isDirectory() || !res.list()) return
    def zip = new File(compiled, "${aar.dir.name}.zip")
    if (!zip.exists()) run(['aapt2', 'compile', '--dir', res, '-o', zip])
    zips << zip
}
def appZip = new File(compiled, 'app.zip'); appZip.delete()
run(['aapt2', 'compile', '--dir', new File(root, 'src/main/res'), '-o', appZip])
def packages = aars.findAll { new File(it.dir, 'R.txt').with { f -> f.exists() && f.length() > 0 } }*.pkg.unique() - appPackage
// Debian's framework-res.apk (API 29) lacks android:attr/lStar, which androidx.core uses, and aapt2
// cannot read android-all 15's table: the framework to link against comes from android-all 14.
def framework = new File(work, 'framework-34.apk')
if (!framework.exists()) {
    def jar = system.resolveArtifact(repoSession, new ArtifactRequest(
            new DefaultArtifact(app.properties['android.frameworkResources']), repos, null)).artifact.file
    new ZipFile(jar).withCloseable { z ->
        new java.util.zip.ZipOutputStream(framework.newOutputStream()).withCloseable { out ->
            ['AndroidManifest.xml', 'resources.arsc'].each { name ->
                def entry = z.getEntry(name)
                def bytes = z.getInputStream(entry).bytes
                def stored = new java.util.zip.ZipEntry(name)
                stored.method = java.util.zip.ZipEntry.STORED
                stored.size = bytes.length
                stored.crc = new java.util.zip.CRC32().with { update(bytes); value }
                out.putNextEntry(stored); out.write(bytes); out.closeEntry()
            }
        }
    }
}
def apk = new File(work, 'resources.ap_')
run(['aapt2', 'link', '-o', apk, '-I', framework,
     '--manifest', manifest, '--java', gen, '--auto-add-overlay', '--no-version-vectors',
     '--min-sdk-version', app.properties['android.minSdk'], '--target-sdk-version', app.properties['android.targetSdk'],
     '--extra-packages', packages.join(':')] + zips.collectMany { ['-R', it] } + ['-R', appZip])
// These two R classes are checked in with the ids the code was written against.
['com/rallatix/app/R.java', 'androidx/lifecycle/runtime/R.java'].each { new File(gen, it).delete() }

new File(gen, 'com/rallatix/app').mkdirs()
new File(gen, 'com/rallatix/app/BuildConfig.java').text = """package ${appPackage};

public final class BuildConfig {
    public static final boolean DEBUG = ${app.properties['android.debug']};
    public static final String APPLICATION_ID = "${appPackage}";
    public static final String VERSION_NAME = "${app.version}";
}
"""
app.addCompileSourceRoot(gen.path)
app.addCompileSourceRoot(new File(root, 'stubs').path)

def testConfig = new File(work, 'test-resources')
new File(testConfig, 'com/android/tools').mkdirs()
new File(testConfig, 'com/android/tools/test_config.properties').text =
        "android_resource_apk=${apk.absolutePath}\nandroid_merged_manifest=${manifest.absolutePath}\n" +
        "android_custom_package=${appPackage}\n"
app.addTestResource(new Resource(directory: testConfig.path))

// Real versions, since plugins such as Surefire choose by them (JUnit 4 or 3).
app.setDependencies(classPath.collect { name, entry ->
    new Dependency(groupId: 'android-deps', artifactId: name, version: entry[1], scope: 'system', systemPath: entry[0].absolutePath)
})
log.info("android-deps: ${classPath.size()} class path entries, ${aars.size()} AARs, ${zips.size()} resource sets")
