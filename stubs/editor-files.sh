#!/usr/bin/env bash
# Fetches the HTML editor's files (TinyMCE 7.3.0, the version TinyMceEditor names, from the npm
# registry) into target/editor/tinymce730, where the stand-in server standin.SignInServer serves
# them (its setting files) for the program's system property g4100.editorServer. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/editor/tinymce730/tinymce.min.js ] && exit 0
command -v npm >/dev/null || { apt-get update -qq >/dev/null && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq npm >/dev/null; }
mkdir -p target/editor/tinymce730
npm pack -q --pack-destination target tinymce@7.3.0 >/dev/null
tar xzf target/tinymce-7.3.0.tgz -C target/editor/tinymce730 --strip-components=1
