// The Android part of the Maven build, run by gmavenplus in generate-sources:
// 1. the sources to compile: src/main/java less the files named in build/excluded-sources.txt,
//    plus stubs/ and the generated R classes;
// 2. the AARs of the pom properties aar.dependencies and aar.test.dependencies with their POM
//    dependencies (the highest version wins, as in Gradle): their classes.jar and libs/*.jar, and
//    every plain jar that Maven does not already put on the class path, are unpacked into
//    target/classes (target/test-classes for the test ones);
// 3. Debian's aapt compiles src/main/res with the AARs' res into target/android/resources.ap_,
//    writes the app's R and each library package's R with the symbols of its own R.txt;
// 4. com/android/tools/test_config.properties tells Robolectric where the resources are.
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def work = new File(target, 'android')
work.mkdirs()
def log = { String s -> println "[android] $s" }

// ---- 1. sources -------------------------------------------------------------------------------
def srcMain = new File(base, 'src/main/java')
def excluded = new File(base, 'build/excluded-sources.txt').readLines()
        .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }.toSet()
def included = new File(target, 'sources/main')
included.deleteDir()
srcMain.eachFileRecurse { File f ->
    if (!f.isFile()) return
    def rel = srcMain.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (excluded.contains(rel)) return
    def out = new File(included, rel)
    out.parentFile.mkdirs()
    Files.copy(f.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING)
}
def rDir = new File(target, 'generated-sources/r')
project.compileSourceRoots.remove(srcMain.path)
project.compileSourceRoots.remove(srcMain.absolutePath)
project.addCompileSourceRoot(included.path)
if (new File(base, 'stubs').isDirectory()) project.addCompileSourceRoot(new File(base, 'stubs').path)
project.addCompileSourceRoot(rDir.path)

// ---- 2. AARs ----------------------------------------------------------------------------------
RepositorySystem system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories

def exactVersion = { String v ->
    if (!v.startsWith('[') && !v.startsWith('(')) return v
    v.replaceAll(/[\[\]()]/, '').split(',')[0].trim()
}
def resolve = { String coords ->
    system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(coords), repos, null)).artifact.file
}
def packaging = { String g, String a, String v ->
    def m = resolve("$g:$a:pom:$v").text =~ /<packaging>\s*(\w+)\s*<\/packaging>/
    m ? m[0][1] : 'jar'
}
// Walks the POMs from the roots; a higher version met later replaces the lower one and is walked.
def leftOut = (project.properties['aar.excluded'] ?: '').split(',').collect { it.trim() }.toSet()
def walk = { String roots ->
    def chosen = [:]
    def queue = []
    roots.split(',').collect { it.trim() }.findAll { it }.each {
        def p = it.split(':')
        chosen[p[0] + ':' + p[1]] = p[2]
        queue << p[0] + ':' + p[1]
    }
    while (queue) {
        def ga = queue.remove(0)
        def req = new ArtifactDescriptorRequest(new DefaultArtifact("$ga:pom:${chosen[ga]}"), repos, null)
        system.readArtifactDescriptor(repoSession, req).dependencies.each { d ->
            def dga = "${d.artifact.groupId}:${d.artifact.artifactId}".toString()
            if (d.optional || !(d.scope in ['', 'compile', 'runtime']) || dga in leftOut) return
            def v = exactVersion(d.artifact.version)
            if (!chosen[dga] || new ComparableVersion(v) > new ComparableVersion(chosen[dga])) {
                chosen[dga] = v
                queue << dga
            }
        }
    }
    chosen
}
def onMavenPath = project.artifacts.collect { "${it.groupId}:${it.artifactId}".toString() }.toSet()
def skipJar = { String ga -> ga in onMavenPath || ga.startsWith('org.jetbrains.kotlin:kotlin-stdlib') }

def unzipClasses = { File jar, File into ->
    new ZipFile(jar).withCloseable { z ->
        z.entries().each { e ->
            if (e.directory || e.name ==~ /META-INF\/(MANIFEST\.MF|.*\.(SF|RSA|DSA))|(.*\/)?module-info\.class/) return
            def out = new File(into, e.name)
            out.parentFile.mkdirs()
            z.getInputStream(e).withCloseable { Files.copy(it, out.toPath(), StandardCopyOption.REPLACE_EXISTING) }
        }
    }
}

def libraries = []   // [ga, res dir, R.txt, package]
def unpack = { Map chosen, File into, Set done ->
    def stamp = new File(work, "unpacked-${into.name}.txt")
    def list = chosen.collect { ga, v -> "$ga:$v" }.sort().join('\n')
    def fresh = stamp.isFile() && stamp.text == list && into.isDirectory()
    chosen.each { ga, v ->
        if (ga in done) return
        done << ga
        def (g, a) = ga.split(':')
        def kind = packaging(g, a, v)
        if (kind == 'aar') {
            def aar = resolve("$g:$a:aar:$v")
            def dir = new File(work, "aar/$ga".replace(':', '_'))
            if (!fresh || !dir.isDirectory()) {
                dir.deleteDir()
                dir.mkdirs()
                new ZipFile(aar).withCloseable { z ->
                    z.entries().each { e ->
                        if (e.directory) return
                        def out = new File(dir, e.name)
                        out.parentFile.mkdirs()
                        z.getInputStream(e).withCloseable { Files.copy(it, out.toPath(), StandardCopyOption.REPLACE_EXISTING) }
                    }
                }
                def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
                jars.findAll { it.isFile() && it.name.endsWith('.jar') }.each { unzipClasses(it, into) }
            }
            def manifest = new File(dir, 'AndroidManifest.xml')
            def pkg = manifest.isFile() ? (manifest.text =~ /package="([^"]+)"/)[0][1] : null
            if (into.name == 'classes' && pkg) libraries << [ga, new File(dir, 'res'), new File(dir, 'R.txt'), pkg]
        } else if (kind in ['jar', 'bundle'] && !skipJar(ga)) {
            if (!fresh) unzipClasses(resolve("$g:$a:jar:$v"), into)
        }
    }
    stamp.text = list
}
def done = [] as Set
def mainChosen = walk(project.properties['aar.dependencies'])
mainChosen.each { ga, v -> log "$ga:$v" }
unpack(mainChosen, new File(project.build.outputDirectory), done)
unpack(walk(project.properties['aar.test.dependencies'] ?: ''), new File(project.build.testOutputDirectory), done)

// ---- 3. resources -----------------------------------------------------------------------------
// aapt 1 reads no aapt2-only syntax: rewrite the libraries' res in copies.
def rewriteValues = { String text, Map macros ->
    text = text.replaceAll(/<macro\s+name="([^"]+)"\s*>([^<]*)<\/macro>/) { all, n, v -> macros[n] = v.trim(); '' }
    text = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
    text = text.replaceAll(/<attr\s+name="android:lStar"\s*\/>/, '<attr name="android_lStar" format="float"/>')
    text = text.replaceAll(/<attr([^>]*?)\sformat="[^"]*"([^>]*?name="android:[^"]*"[^>]*)>/, '<attr$1$2>')
    text = text.replaceAll(/<attr([^>]*?name="android:[^"]*"[^>]*?)\sformat="[^"]*"([^>]*)>/, '<attr$1$2>')
    text = text.replaceAll(/<dimen\s+name="([^"]+)"\s*>([0-9.]+%)<\/dimen>/, '<item type="fraction" name="$1">$2</item>')
    text.replaceAll(/(?s)<declare-styleable[^>]*>.*?<\/declare-styleable>/) { String block ->
        def seen = [] as Set
        block.replaceAll(/(?s)<attr\s+name="([^"]+)"[^>]*?(\/>|>.*?<\/attr>)/) { all, n, rest -> seen.add(n) ? all : '' }
    }
}
def resDirs = []
def appRes = new File(base, 'src/main/res')
appRes.mkdirs()
resDirs << appRes
libraries.each { ga, File res, File rTxt, String pkg ->
    if (!res.isDirectory()) return
    def copy = new File(work, "res/${ga.replace(':', '_')}")
    copy.deleteDir()
    def macros = [:]
    def files = []
    res.eachFileRecurse { if (it.isFile()) files << it }
    files.sort { it.parentFile.name.startsWith('values') ? 0 : 1 }.each { File f ->
        def out = new File(copy, res.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        if (!f.name.endsWith('.xml')) {
            Files.copy(f.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING)
            return
        }
        def text = f.getText('UTF-8')
        if (f.parentFile.name.startsWith('values')) text = rewriteValues(text, macros)
        else text = text.replace('"@id/', '"@+id/')
        macros.each { n, v -> text = text.replace("@macro/$n", v) }
        out.setText(text, 'UTF-8')
    }
    resDirs << copy
}
def assets = new File(base, 'src/main/assets')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(work, 'resources.ap_')
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path,
           '-I', project.properties['framework.res'], '-F', apk.path, '-J', rDir.path,
           '--output-text-symbols', work.path]
resDirs.each { cmd += ['-S', it.path] }
if (assets.isDirectory()) cmd += ['-A', assets.path]
if (project.properties['android.extra.packages']) cmd += ['--extra-packages', project.properties['android.extra.packages'].trim()]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(new StringBuffer(), err)
if (proc.waitFor() != 0) {
    System.err.println(err)
    throw new IllegalStateException('aapt failed')
}
def symbols = [:]   // "type name" -> [java type, value]
new File(work, 'R.txt').eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m) symbols["${m[0][2]} ${m[0][3]}".toString()] = [m[0][1], m[0][4]]
}
def appPkg = project.properties['android.package']
libraries.each { ga, File res, File rTxt, String pkg ->
    if (!rTxt.isFile() || pkg == appPkg) return
    def byType = [:].withDefault { [] }
    rTxt.eachLine { line ->
        def m = line =~ /^int(?:\[\])? (\w+) (\w+) /
        if (m && symbols["${m[0][1]} ${m[0][2]}".toString()]) byType[m[0][1]] << m[0][2]
    }
    def out = new File(rDir, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.withWriter('UTF-8') { w ->
        w << "package $pkg;\n\npublic final class R {\n"
        byType.each { type, names ->
            w << "  public static final class $type {\n"
            names.unique().each { n ->
                def (jt, v) = symbols["$type $n".toString()]
                w << "    public static final $jt $n = ${v.trim()};\n"
            }
            w << "  }\n"
        }
        w << "}\n"
    }
}

// ---- 4. Robolectric ---------------------------------------------------------------------------
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_merged_assets=${assets.absolutePath}
android_custom_package=$appPkg
""".replace('\\', '/')
