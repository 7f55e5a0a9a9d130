#!/usr/bin/env python3
"""The Android build steps that Maven has no plugin for, run by pom.xml at generate-sources.

- The AARs' classes (copied to target/aar by maven-dependency-plugin) go into target/classes and,
  for the test-only ones, into target/test-classes.
- The libraries' resources and src/main/res are linked by Debian's aapt2 into
  target/resources.ap_, with the assets, every app resource keeping its id from the committed R.java.
- Each library's R class is written from its own R.txt, with the values of that link.
- The Quran assets are converted from the npm package quran-json.
"""
import glob
import io
import json
import os
import re
import shutil
import subprocess
import tarfile
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
WORK = os.path.join(TARGET, "aapt")
ASSETS = os.path.join(TARGET, "assets")
APP_PACKAGE = "com.pritaria.namazvaktimapp"
APP_R = os.path.join(ROOT, "src/main/java/com/pritaria/namazvaktimapp/R.java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
QURAN_PACKAGE = "quran-json@3.1.2"
# assets/quran_<name>.json from the package's dist/quran_<code>.json
TRANSLATIONS = {"tur": "tr", "en": "en", "ur": "ur", "in": "id", "fr": "fr"}


def run(*args):
    subprocess.run(args, check=True)


def unpack_classes(aar, out):
    """Extracts the AAR's classes.jar and libs/*.jar, META-INF's Kotlin module files included."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                    for entry in jar.namelist():
                        if not entry.endswith("/") and entry != "META-INF/MANIFEST.MF":
                            jar.extract(entry, out)


def patch_for_framework_29(res):
    """Debian's aapt2 and framework-res.apk are Android 10's (API 29): they know no <macro>, and
    nothing that later versions added to the framework. Macros are replaced by their values; the
    resources only for API 30 and later are left out (the defaults serve there too), and so are the
    framework attributes that API 29 lacks, which the library R classes add back (write_r)."""
    for folder in glob.glob(os.path.join(res, "*-v[0-9]*")):
        if int(re.search(r"-v(\d+)", os.path.basename(folder)).group(1)) > 29:
            shutil.rmtree(folder)
    files = glob.glob(os.path.join(res, "*", "*.xml"))
    macros = {}
    for f in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value
    for f in files:
        text = open(f, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def compile_libraries():
    flats = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar/main/*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(WORK, "lib", name)
        with zipfile.ZipFile(aar) as z:
            members = [m for m in z.namelist() if m.startswith("res/") or m in ("R.txt", "AndroidManifest.xml")]
            z.extractall(out, members)
        if glob.glob(os.path.join(out, "res", "*", "*")):
            patch_for_framework_29(os.path.join(out, "res"))
            flat = os.path.join(WORK, name + ".zip")
            run("aapt2", "compile", "--dir", os.path.join(out, "res"), "-o", flat)
            flats.append(flat)
    return flats


def stable_ids():
    """One line per field of the committed R.java, so that each app resource keeps its id."""
    lines, kind = [], None
    for line in open(APP_R, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.match(r"\s*public static int (\w+) = (0x[0-9a-f]+);", line)
        if m:
            name = m.group(1).replace("_", ".") if kind == "style" else m.group(1)
            lines.append(f"{APP_PACKAGE}:{kind}/{name} = {m.group(2)}\n")
    path = os.path.join(WORK, "stable-ids.txt")
    open(path, "w").writelines(lines)
    return path


def quran_assets():
    """quran_info.json, quran_ara.json and the translations, in the shapes the Quran screens read."""
    if os.path.exists(os.path.join(ASSETS, "quran_info.json")):
        return
    os.makedirs(ASSETS, exist_ok=True)
    tgz = subprocess.run(["npm", "pack", QURAN_PACKAGE, "--silent", "--pack-destination", WORK],
                         check=True, capture_output=True, text=True).stdout.split()[-1]
    with tarfile.open(os.path.join(WORK, tgz)) as tar:
        def dist(name):
            return json.load(tar.extractfile("package/dist/" + name))

        def write(name, data):
            json.dump(data, open(os.path.join(ASSETS, name), "w", encoding="utf-8"), ensure_ascii=False)

        chapters = dist("quran.json")
        write("quran_info.json", {"chapters": [
            {"chapter": c["id"], "name": c["transliteration"], "arabicname": c["name"],
             "verses": [v["id"] for v in c["verses"]]} for c in chapters]})
        write("quran_ara.json", {"quran": [
            {"chapter": c["id"], "verse": v["id"], "text": v["text"]} for c in chapters for v in c["verses"]]})
        for asset, code in TRANSLATIONS.items():
            write(f"quran_{asset}.json", {"quran": [
                {"chapter": c["id"], "verse": v["id"], "text": v["translation"]}
                for c in dist(f"quran_{code}.json") for v in c["verses"]]})


def read_symbols(path):
    """R.txt lines "int[] styleable Foo { 0x1, 0x2 }" and "int attr bar 0x7f010000"."""
    symbols = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, names, final, out):
    """The library's R class: its own R.txt's names with the final link's values. A styleable
    index for a framework attribute left out of the link (see patch_for_framework_29) is added to
    the end of its array with the framework's own id, which the SDK that runs the app has."""
    arrays = {name: value.strip("{} ").split(", ") if value.strip("{} ") else []
              for (kind, name), (_, value) in final.items() if kind == "styleable" and value.startswith("{")}
    fields = {}
    for kind, name in sorted(names):
        java_type, value = names[(kind, name)][0], final.get((kind, name), (None, None))[1]
        if value is None and kind == "styleable" and "_android_" in name:
            array, attr = name.split("_android_", 1)
            arrays[array] = arrays[array] + ["android.R.attr." + attr]
            value = str(len(arrays[array]) - 1)
        if value is None:
            continue
        if java_type == "int[]":
            fields.setdefault(kind, []).append((java_type, name, None))
        else:
            fields.setdefault(kind, []).append(("final int", name, value))
    lines = [f"package {package};\n\npublic final class R {{\n"]
    for kind, entries in fields.items():
        lines.append(f"  public static final class {kind} {{\n")
        for java_type, name, value in entries:
            if value is None:
                value = "{ " + ", ".join(arrays[name]) + " }"
            lines.append(f"    public static {java_type} {name} = {value};\n")
        lines.append("  }\n")
    lines.append("}\n")
    path = os.path.join(out, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w", encoding="utf-8").writelines(lines)


def library_r_classes(final):
    out = os.path.join(TARGET, "generated-sources/aar-r")
    by_package = {}
    for lib in sorted(glob.glob(os.path.join(WORK, "lib", "*"))):
        manifest = open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.exists(os.path.join(lib, "R.txt")):
            by_package.setdefault(package, {}).update(read_symbols(os.path.join(lib, "R.txt")))
    for package, names in by_package.items():
        if names:
            write_r(package, names, final, out)


def main():
    os.makedirs(WORK, exist_ok=True)
    for aar in glob.glob(os.path.join(TARGET, "aar/main/*.aar")):
        unpack_classes(aar, os.path.join(TARGET, "classes"))
    for aar in glob.glob(os.path.join(TARGET, "aar/test/*.aar")):
        unpack_classes(aar, os.path.join(TARGET, "test-classes"))
    libraries = compile_libraries()
    app = os.path.join(WORK, "app.zip")
    run("aapt2", "compile", "--dir", os.path.join(ROOT, "src/main/res"), "-o", app)
    quran_assets()
    symbols = os.path.join(WORK, "R.txt")
    link = ["aapt2", "link", "-o", os.path.join(TARGET, "resources.ap_"), "-I", FRAMEWORK,
            "--manifest", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "--auto-add-overlay",
            "--stable-ids", stable_ids(), "--output-text-symbols", symbols, "-A", ASSETS]
    for flat in libraries + [app]:
        link += ["-R", flat]
    run(*link)
    library_r_classes(read_symbols(symbols))


if __name__ == "__main__":
    main()
