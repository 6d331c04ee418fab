#!/usr/bin/env python3
"""Build step for the Android parts that Maven has no plug-in for here (see README).

Unpacks each AAR that Maven copied to target/aar: its classes go to target/classes, its res/ is
made readable for Debian's aapt (v1). Then one aapt call links the app's and the AARs' resources,
writes every R class to target/generated-sources/r and the linked resources to
target/resources.ap_, and Robolectric's test_config.properties points at them.
"""
import glob, os, re, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(base, 'target')
classes = os.path.join(target, 'classes')
unpacked = os.path.join(target, 'aar-unpacked')
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
os.makedirs(classes, exist_ok=True)

res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, 'aar', '*.aar'))):
    out = os.path.join(unpacked, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                j.extractall(classes)
    res = os.path.join(out, 'res')
    if not os.path.isdir(res):
        continue
    for xml in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(xml, encoding='utf-8') as f:
            text = f.read()
        new = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"', r'\1', new)
        new = re.sub(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]*")', r'\1\2', new)
        if new != text:
            with open(xml, 'w', encoding='utf-8') as f:
                f.write(new)
    rtxt = os.path.join(out, 'R.txt')
    if os.path.exists(rtxt):
        ids = re.findall(r'^int id (\S+)', open(rtxt, encoding='utf-8').read(), re.M)
        if ids:
            os.makedirs(os.path.join(res, 'values'), exist_ok=True)
            with open(os.path.join(res, 'values', 'aar-ids.xml'), 'w', encoding='utf-8') as f:
                f.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in ids) + '</resources>\n')
    res_dirs.append(res)
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read())
    if package and package.group(1) not in packages:
        packages.append(package.group(1))

gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-S', os.path.join(base, 'src/main/res')]
for res in res_dirs:
    cmd += ['-S', res]
cmd += ['--extra-packages', ':'.join(packages), '-I', '/usr/share/android-framework-res/framework-res.apk',
        '-J', gen, '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.app.test\n'
            % (manifest, os.path.join(target, 'resources.ap_')))
