#!/usr/bin/env python3
"""Compiles the main or the test sources: Kotlin first, then Java, as Android's build does.

kotlin-maven-plugin runs the unshaded kotlin-compiler, and the registry serves the Compose
plugin only for the shaded kotlin-compiler-embeddable. So the build runs the embeddable compiler
in a JVM of its own. The parcelize plugin is served only for the unshaded compiler: its
references to com.intellij are moved here to the embeddable compiler's org.jetbrains.kotlin.com.intellij.
javac runs here too, so that both see the AARs' classes (target/aar-classes).

Usage: compile.py main|test
  main: target/included-sources (src/main/java less excluded-sources.txt), target/generated-sources/r
        and stubs/java (stand-ins for libraries that the registry does not serve) into target/classes
  test: src/test/java and stubs/server (stand-ins for the servers and devices that the app talks to)
        into target/test-classes
The class paths are the files that maven-dependency-plugin wrote (target/classpath-*.txt); the
compiler's own jars are the ones that it copied to target/kotlinc.
"""
import glob
import os
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
TARGET = os.path.join(ROOT, 'target')
KOTLINC = os.path.join(TARGET, 'kotlinc')
SHADED = b'org/jetbrains/kotlin/com/intellij/'
DOTTED = b'org.jetbrains.kotlin.com.intellij.'


def relocate_class(data):
    """Rewrites the constant pool of a class file: com/intellij/ becomes org/jetbrains/kotlin/com/intellij/."""
    out = bytearray(data[:10])
    count = int.from_bytes(data[8:10], 'big')
    pos, i = 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = int.from_bytes(data[pos + 1:pos + 3], 'big')
            text = data[pos + 3:pos + 3 + length]
            for plain, shaded in ((b'com/intellij/', SHADED), (b'com.intellij.', DOTTED)):
                text = text.replace(shaded, b'\0').replace(plain, shaded).replace(b'\0', shaded)
            out += bytes([1]) + len(text).to_bytes(2, 'big') + text
            pos += 3 + length
        else:
            size = sizes[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
        i += 2 if tag in (5, 6) else 1
    out += data[pos:]
    return bytes(out)


def relocated_parcelize():
    source = glob.glob(os.path.join(KOTLINC, 'kotlin-parcelize-compiler-*.jar'))[0]
    dest = os.path.join(TARGET, 'kotlinc-plugins', 'parcelize-embeddable.jar')
    if os.path.exists(dest) and os.path.getmtime(dest) >= os.path.getmtime(source):
        return dest
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    with zipfile.ZipFile(source) as zin, zipfile.ZipFile(dest, 'w', zipfile.ZIP_DEFLATED) as zout:
        for item in zin.infolist():
            data = zin.read(item.filename)
            if item.filename.endswith('.class'):
                data = relocate_class(data)
            zout.writestr(item, data)
    return dest


def plugin(name):
    return glob.glob(os.path.join(KOTLINC, name + '-*.jar'))[0]


def sources_in(folders, suffix):
    return [os.path.join(d, f) for s in folders if os.path.isdir(s)
            for d, _, fs in os.walk(s) for f in sorted(fs) if f.endswith(suffix)]


def kotlinc(folders, classpath, out, mode):
    files = sources_in(folders, '.kt') + sources_in(folders, '.java')
    if not any(f.endswith('.kt') for f in files):
        return 0
    compiler = [j for j in glob.glob(os.path.join(KOTLINC, '*.jar')) if 'plugin' not in j and 'parcelize' not in j]
    # The framework's own nullability annotations warn, as the SDK's android.jar has them (RecentlyNullable).
    args = ['-no-stdlib', '-no-reflect', '-jvm-target', '17', '-nowarn', '-Xjvm-default=all',
            '-Xnullability-annotations=@android.annotation:warn',
            '-Xplugin=' + plugin('kotlin-compose-compiler-plugin-embeddable'),
            '-Xplugin=' + plugin('kotlin-serialization-compiler-plugin-embeddable'),
            '-Xplugin=' + relocated_parcelize(),
            '-classpath', os.pathsep.join(classpath), '-d', out] + files
    argfile = os.path.join(TARGET, 'kotlinc-%s.args' % mode)
    with open(argfile, 'w') as f:
        f.write('\n'.join('"%s"' % a.replace('\\', '\\\\').replace('"', '\\"') for a in args))
    heap = os.environ.get('KOTLINC_HEAP', '10g')
    return subprocess.call(['java', '-Xmx' + heap, '-Xss16m', '-cp', os.pathsep.join(compiler),
                            'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + argfile])


def javac(folders, classpath, out, mode):
    files = sources_in(folders, '.java')
    if not files:
        return 0
    argfile = os.path.join(TARGET, 'javac-%s.args' % mode)
    with open(argfile, 'w') as f:
        f.write('\n'.join(['-nowarn', '-XDsuppressNotes', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '--release', '17',
                           '-proc:none', '-d', out, '-classpath', os.pathsep.join(classpath + [out])] + files))
    return subprocess.call(['javac', '-J-Xmx4g', '-J-Xss16m', '@' + argfile])


def main():
    mode = sys.argv[1]
    aar_classes = os.path.join(TARGET, 'aar-classes')
    if mode == 'main':
        folders = [os.path.join(TARGET, 'included-sources'), os.path.join(TARGET, 'generated-sources', 'r'),
                   os.path.join(ROOT, 'stubs', 'java')]
        classpath = open(os.path.join(TARGET, 'classpath-main.txt')).read().strip().split(os.pathsep)
        out = os.path.join(TARGET, 'classes')
        shutil.rmtree(out, ignore_errors=True)
    else:
        folders = [os.path.join(ROOT, 'src', 'test', 'java'), os.path.join(ROOT, 'stubs', 'server')]
        classpath = open(os.path.join(TARGET, 'classpath-test.txt')).read().strip().split(os.pathsep)
        classpath.append(os.path.join(TARGET, 'classes'))
        out = os.path.join(TARGET, 'test-classes')
        # Test resources are already copied here: drop only the classes of an earlier compile,
        # so that a test class whose source is gone is not run again.
        for d, _, files in os.walk(out):
            for f in files:
                if f.endswith('.class'):
                    os.remove(os.path.join(d, f))
    classpath.append(aar_classes)
    os.makedirs(out, exist_ok=True)
    code = kotlinc(folders, classpath, out, mode)
    if code == 0:
        code = javac(folders, classpath, out, mode)
    sys.exit(code)


main()
