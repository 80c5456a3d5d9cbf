#!/usr/bin/env python3
"""Print a flat, pinned <dependency> list for Android libraries, for pasting into pom.xml.

Why: AndroidX/Material POMs often name AAR dependencies without <type>aar</type> (Maven then looks
for a .jar that does not exist) and pin sibling modules with exact ranges like [1.7.1,1.7.1]
(Maven then fails with "Could not resolve version conflict").  Gradle uses the .module metadata
instead.  This script imitates Gradle: it walks the POMs, lets the highest version of each
group:artifact win, takes the type from each POM's <packaging>, and prints every artifact of the
closure with all its transitive dependencies excluded, so Maven resolves exactly this list.
Order: a library comes before the libraries it depends on (aapt gives earlier -S folders priority).

usage: tools/android-deps.py group:artifact:version ...   (needs mvn; POMs are read from ~/.m2)
       g:a:v! pins a version, -g:a leaves an artifact out; lines starting with # are skipped
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'

def vkey(v):                          # 1.2.0-beta02 < 1.2.0 < 1.2.1
    base, _, qual = v.partition('-')
    nums = [int(x) if x.isdigit() else 0 for x in base.split('.')] + [0] * 4
    pre = re.match(r'(alpha|beta|rc|dev)', qual.lower())
    return nums[:5] + [0 if pre else 1, qual]

def pom(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"

def fetch(coords, ext='pom'):
    """Download the .pom (or .module) files of coords in one Maven run (missing ones are skipped)."""
    need = [c for c in coords if not os.path.exists(pom(*c)[:-3] + ext)]
    if not need:
        return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>{ext}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                   f'</exclusion></exclusions></dependency>' for g, a, v in need)
    with tempfile.TemporaryDirectory() as d:
        with open(d + '/pom.xml', 'w') as f:
            f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                    f'<groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>{deps}'
                    '</dependencies></project>')
        subprocess.run(['mvn', '-q', '-B', '-f', d + '/pom.xml', 'dependency:resolve'], capture_output=True)

def constraints(g, a, v):
    """Gradle module metadata: sibling modules that must share a version (AndroidX 'atomic groups')."""
    f = pom(g, a, v)[:-3] + 'module'
    if not os.path.exists(f):
        return []
    import json
    out = set()
    for var in json.load(open(f)).get('variants', []):
        for c in var.get('dependencyConstraints', []):
            ver = c.get('version', {})
            ver = ver.get('strictly') or ver.get('requires')
            if ver:
                out.add((c['group'], c['module'], ver))
    return sorted(out)

def parse(g, a, v):
    root = ET.parse(pom(g, a, v)).getroot()
    pk = root.find(NS + 'packaging')
    deps = []
    for d in root.findall(f'{NS}dependencies/{NS}dependency'):
        t = lambda k: (d.find(NS + k).text.strip() if d.find(NS + k) is not None else None)
        if (t('scope') or 'compile') in ('test', 'provided', 'system') or t('optional') == 'true':
            continue
        ver = (t('version') or '').strip('[]()').split(',')[0]
        if ver:
            deps.append((t('groupId'), t('artifactId'), ver))
    return (pk.text if pk is not None else 'jar'), deps

args = [c.strip() for c in sys.argv[1:] if c.strip() and not c.startswith('#')]
drop = {tuple(c[1:].split(':')[:2]) for c in args if c.startswith('-')}       # -g:a   leave out
forced = {tuple(c.split(':')[:2]): c.split(':')[2].rstrip('!')             # g:a:v! pin
          for c in args if c.endswith('!')}
roots = [tuple(c.rstrip('!').split(':')[:3]) for c in args if not c.startswith('-')]
best, info = {}, {}
def closure(todo):
    while todo:
        fetch(todo)
        nxt = []
        for g, a, v in todo:
            if (g, a) in drop or ((g, a) in forced and v != forced[(g, a)]):
                continue
            if (g, a, v) not in info and os.path.exists(pom(g, a, v)):
                info[(g, a, v)] = parse(g, a, v)
            if (g, a, v) not in info or ((g, a) in best and vkey(best[(g, a)]) >= vkey(v)):
                continue
            best[(g, a)] = v
            nxt += info[(g, a, v)][1]
        todo = [c for c in dict.fromkeys(nxt) if
                (c[0], c[1]) not in best or vkey(c[2]) > vkey(best[(c[0], c[1])])]
closure(list(roots))
while True:                          # apply the .module constraints until nothing moves
    fetch([(g, a, v) for (g, a), v in best.items()], 'module')
    bump = [c for (g, a), v in list(best.items()) for c in constraints(g, a, v)
            if (c[0], c[1]) in best and (c[0], c[1]) not in forced and vkey(c[2]) > vkey(best[(c[0], c[1])])]
    if not bump:
        break
    closure(bump)

order, state = [], {}
def visit(ga):                       # depth-first; emit after dependencies, then reverse
    if state.get(ga): return
    state[ga] = 1
    key = (ga[0], ga[1], best[ga])
    for dg, da, _ in info[key][1]:
        if (dg, da) in best: visit((dg, da))
    order.append(ga)
for g, a, _ in roots: visit((g, a))
for ga in reversed(order):
    v = best[ga]; pk = info[(ga[0], ga[1], v)][0]
    if pk == 'pom':                  # Kotlin-multiplatform root: its -jvm/-android module is listed too
        continue
    t = '' if pk in ('jar', 'bundle') else f'<type>{pk}</type>'
    print(f'    <dependency><groupId>{ga[0]}</groupId><artifactId>{ga[1]}</artifactId>'
          f'<version>{v}</version>{t}<exclusions><exclusion><groupId>*</groupId>'
          f'<artifactId>*</artifactId></exclusion></exclusions></dependency>')
