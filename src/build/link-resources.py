#!/usr/bin/env python3
"""Links the app's resources for Robolectric, as Android's build would.

1. Unpacks every AAR that Maven copied to target/aars: its classes (classes.jar and libs/*.jar)
   go to target/aar-classes, which compile.py and surefire put on the class paths; its res/ goes to
   target/aar-res/<aar>, rewritten into the form that Debian's aapt (aapt 1) reads: AAPT2's <id>
   and <macro> tags, and references to framework resources newer than the framework-res.apk that
   aapt links against, are not known to it.
2. Runs aapt over src/main/res and the AARs' res against framework-res.apk: target/resources.ap_
   and target/R.txt. From these it writes, in target/generated-sources/r, an R class for each
   library package with the symbols of that library's R.txt, as Android's build does, and one for
   each package of extra-packages.txt with all the symbols. The app's own R class is
   src/main/java/com/elnorel/elnorel/R.java; res/values/public.xml pins its ids, and the build
   stops where a linked id differs from it.
3. Writes com/android/tools/test_config.properties, where Robolectric finds the linked resources.

Usage: link-resources.py FRAMEWORK_RES_APK
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

ANDROID = 'http://schemas.android.com/apk/res/android'
NAMESPACES = {
    'android': ANDROID,
    'app': 'http://schemas.android.com/apk/res-auto',
    'tools': 'http://schemas.android.com/tools',
    'aapt': 'http://schemas.android.com/aapt',
}
for prefix, uri in NAMESPACES.items():
    ET.register_namespace(prefix, uri)

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
TARGET = os.path.join(ROOT, 'target')
APP_PACKAGE = 'com.elnorel.elnorel'


def framework_public(framework):
    """The public resources of framework-res.apk, as a set of 'type/name'."""
    out = subprocess.run(['aapt', 'dump', 'resources', framework], capture_output=True, text=True).stdout
    names = set()
    for m in re.finditer(r'spec resource 0x[0-9a-f]+ android:(\w+)/(\S+): flags=0x([0-9a-f]+)', out):
        if int(m.group(3), 16) & 0x40000000:
            names.add(m.group(1) + '/' + m.group(2))
    return names


class Sanitizer:
    REF = re.compile(r'[@?](?:\*)?android:(?:(\w+)/)?([\w.]+)')

    def __init__(self, public, macros):
        self.public = public
        self.macros = macros

    def known_ref(self, value):
        if value is None:
            return True
        for m in self.REF.finditer(value):
            rtype = m.group(1) or 'attr'
            if rtype + '/' + m.group(2) not in self.public:
                return False
        return True

    def known_attr(self, qualified):
        if qualified.startswith('{' + ANDROID + '}'):
            return 'attr/' + qualified.split('}', 1)[1] in self.public
        if qualified.startswith('android:'):
            return 'attr/' + qualified.split(':', 1)[1] in self.public
        return True

    def expand(self, value):
        if value is None:
            return None
        for _ in range(5):
            if '@macro/' not in value:
                break
            value = re.sub(r'@macro/([\w.]+)', lambda m: self.macros.get(m.group(1), m.group(0)), value)
        return value

    def values(self, root):
        for child in list(root):
            tag = child.tag
            if tag in ('macro', 'overlayable', 'staging-public-group', 'staging-public-group-final'):
                root.remove(child)
                continue
            if tag == 'id':
                child.tag = 'item'
                child.set('type', 'id')
                child.text = None
            if tag == 'declare-styleable':
                seen = set()
                for attr in list(child):
                    name = attr.get('name', '')
                    if name in seen or not self.known_attr(name):
                        child.remove(attr)
                    elif name.startswith('android:'):
                        attr.attrib.pop('format', None)
                        attr[:] = []
                    seen.add(name)
                continue
            if tag == 'style':
                parent = self.expand(child.get('parent'))
                if parent is not None:
                    child.set('parent', parent)
                    if not self.known_ref(parent):
                        root.remove(child)
                        continue
                for item in list(child):
                    item.text = self.expand(item.text)
                    if not self.known_attr(item.get('name', '')) or not self.known_ref(item.text):
                        child.remove(item)
                continue
            child.text = self.expand(child.text)
            if tag == 'dimen' and (child.text or '').strip().endswith('%'):
                child.tag = 'item'
                child.set('type', 'dimen')
                child.set('format', 'fraction')
            for item in list(child):
                item.text = self.expand(item.text)
                if not self.known_ref(item.text):
                    child.remove(item)
            if not self.known_ref(child.text):
                root.remove(child)

    def element(self, el):
        for key in list(el.attrib):
            # aapt 1 wants an id declared before its first use; AAPT2 does not
            el.attrib[key] = re.sub(r'^@id/', '@+id/', self.expand(el.attrib[key]))
            if not self.known_attr(key) or not self.known_ref(el.attrib[key]):
                del el.attrib[key]
        for child in list(el):
            if child.tag.startswith('{' + NAMESPACES['aapt'] + '}'):
                el.remove(child)
                continue
            self.element(child)


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
            try:
                root = ET.parse(f).getroot()
            except ET.ParseError:
                continue
            for child in root:
                if child.tag == 'macro':
                    macros[child.get('name')] = (child.text or '').strip()
    return macros


def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar'))
    classes = os.path.join(TARGET, 'aar-classes')
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if name.endswith('/') or name == 'META-INF/MANIFEST.MF' or re.search(r'\.(SF|RSA|DSA)$', name):
                        continue
                    if name.startswith('META-INF/services/'):
                        # several jars may name the same service: keep every provider
                        path = os.path.join(classes, name)
                        os.makedirs(os.path.dirname(path), exist_ok=True)
                        with open(path, 'ab') as f:
                            f.write(z.read(name) + b'\n')
                    else:
                        # the classes, and the .kotlin_module files that name Kotlin's top-level functions
                        z.extract(name, classes)


def sanitize_tree(res, public, macros):
    sanitizer = Sanitizer(public, macros)
    for d in sorted(os.listdir(res)):
        m = re.search(r'-v(\d+)(-|$)', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
            continue
        for f in glob.glob(os.path.join(res, d, '*.xml')):
            tree = ET.parse(f)
            root = tree.getroot()
            if d.startswith('values'):
                sanitizer.values(root)
            else:
                sanitizer.element(root)
            tree.write(f, encoding='utf-8', xml_declaration=True)


def manifest_package(path):
    if not os.path.exists(path):
        return None
    return ET.parse(path).getroot().get('package')


def read_symbols(path):
    """R.txt: 'int TYPE NAME VALUE' and 'int[] styleable NAME { VALUES }', as {(type, name): (java type, value)}."""
    symbols = {}
    if os.path.exists(path):
        for line in open(path):
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def check_app_ids(symbols):
    """Every id that R.java pins must be the one that aapt gave (res/values/public.xml pins them)."""
    source = open(os.path.join(ROOT, 'src', 'main', 'java', *APP_PACKAGE.split('.'), 'R.java')).read()
    wrong, rtype = [], None
    for line in source.splitlines():
        m = re.match(r'    public static final class (\w+)', line)
        if m:
            rtype = m.group(1)
            continue
        m = re.match(r'\s+public static (?:final )?int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and rtype != 'styleable':
            linked = symbols.get((rtype, m.group(1)))
            if linked is None or int(linked[1], 16) != int(m.group(2), 0):
                wrong.append('%s.%s = %s, linked %s' % (rtype, m.group(1), m.group(2), linked and linked[1]))
    if wrong:
        sys.exit('R.java ids that the linked resources do not carry:\n  ' + '\n  '.join(wrong))


def runtime_attrs():
    """android.R.attr of the Android that Robolectric runs (android-all on the test class path), as {name: id}."""
    jars = [j for j in open(os.path.join(TARGET, 'classpath-test.txt')).read().strip().split(os.pathsep)
            if os.path.basename(j).startswith('android-all-')]
    if not jars:
        return {}
    out = subprocess.run(['javap', '-constants', '-cp', jars[0], 'android.R$attr'], capture_output=True, text=True).stdout
    return {m.group(1): int(m.group(2)) for m in re.finditer(r'public static final int (\w+) = (\d+);', out)}


def newer_framework_attrs(own, symbols, runtime):
    """A library's styleables keep the framework attrs that framework-res.apk lacks and the Android that runs has
    (android:lStar): aapt dropped them, so they are put back here into each array, in id order, with the indices."""
    symbols = dict(symbols)
    arrays = {n for (t, n), v in symbols.items() if t == 'styleable' and v[0] == 'int[]'}

    def owner(field):
        """The styleable that an index field belongs to: the longest array name that it starts with."""
        parts = field.split('_')
        for cut in range(len(parts) - 1, 0, -1):
            if '_'.join(parts[:cut]) in arrays:
                return '_'.join(parts[:cut])
        return None

    for (rtype, name), (jtype, _) in own.items():
        if rtype != 'styleable' or jtype != 'int' or (rtype, name) in symbols or '_android_' not in name:
            continue
        array, attr = name.rsplit('_android_', 1)
        if ('styleable', array) not in symbols or attr not in runtime:
            continue
        ids = [int(v, 0) for v in re.findall(r'0x[0-9a-fA-F]+|\d+', symbols[('styleable', array)][1])]
        fields = {int(v[1]): n for (t, n), v in symbols.items()
                  if t == 'styleable' and v[0] == 'int' and n.startswith(array + '_') and owner(n) == array}
        entries = sorted([(ids[i], fields.get(i)) for i in range(len(ids))] + [(runtime[attr], name)])
        symbols[('styleable', array)] = ('int[]', '{ %s }' % ', '.join('0x%08x' % i for i, _ in entries))
        for index, (_, field) in enumerate(entries):
            if field:
                symbols[('styleable', field)] = ('int', str(index))
    return symbols


def write_r_class(gen, package, own, symbols, runtime={}):
    """A library's R: its own symbols (its R.txt), with the ids of the app's linked resources."""
    symbols = newer_framework_attrs(own, symbols, runtime)
    types = {}
    for (rtype, name), (jtype, value) in sorted(own.items()):
        if (rtype, name) in symbols:
            types.setdefault(rtype, []).append((jtype, name, symbols[(rtype, name)][1]))
    out = ['package %s;' % package, '', 'public final class R {']
    for rtype, fields in sorted(types.items()):
        out.append('  public static final class %s {' % rtype)
        for jtype, name, value in fields:
            if jtype == 'int[]':
                out.append('    public static int[] %s = new int[] %s;' % (name, value))
            else:
                out.append('    public static int %s = %s;' % (name, value))
        out.append('  }')
    out.append('}')
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write('\n'.join(out) + '\n')


def main():
    framework = sys.argv[1]
    public = framework_public(framework)
    unpacked = os.path.join(TARGET, 'aar-unpacked')
    aars = sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar')))
    dirs = []
    for aar in aars:
        dest = os.path.join(unpacked, os.path.basename(aar)[:-4])
        stamp = dest + '.stamp'
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(dest, ignore_errors=True)
            unpack(aar, dest)
            open(stamp, 'w').close()
            if os.path.isdir(os.path.join(dest, 'res')):
                os.rename(os.path.join(dest, 'res'), os.path.join(dest, 'res-original'))
        dirs.append(dest)
    originals = [os.path.join(d, 'res-original') for d in dirs if os.path.isdir(os.path.join(d, 'res-original'))]
    macros = collect_macros(originals)
    res_dirs, packages = [], []
    for d in dirs:
        original = os.path.join(d, 'res-original')
        res = os.path.join(d, 'res')
        if os.path.isdir(original) and not os.path.isdir(res):
            shutil.copytree(original, res)
            sanitize_tree(res, public, macros)
        if os.path.isdir(res):
            res_dirs.append(res)
        pkg = manifest_package(os.path.join(d, 'AndroidManifest.xml'))
        if pkg and pkg != APP_PACKAGE and pkg not in [p for _, p in packages]:
            packages.append((d, pkg))
    packages += [(None, p.strip()) for p in open(os.path.join(ROOT, 'src', 'build', 'extra-packages.txt'))
                 if p.strip() and not p.startswith('#')]

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, 'resources.ap_')
    os.makedirs(os.path.join(TARGET, 'aapt'), exist_ok=True)
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', framework, '-F', apk, '-J', os.path.join(TARGET, 'aapt'),
           '--output-text-symbols', TARGET,
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for res in res_dirs:
        cmd += ['-S', res]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    sys.stderr.write(result.stderr)
    if result.returncode != 0:
        sys.exit('aapt failed')
    symbols = read_symbols(os.path.join(TARGET, 'R.txt'))
    check_app_ids(symbols)
    runtime = runtime_attrs()
    for d, pkg in packages:
        own = read_symbols(os.path.join(d, 'R.txt')) if d else symbols
        write_r_class(gen, pkg, own, symbols, runtime)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_merged_assets=%s\n' % assets)
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


main()
