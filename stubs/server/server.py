#!/usr/bin/env python3
"""Stand-in server for the remote services the app talks to, none of which can be reached here:
the football federation API, iSpot (menu, live flag, direct ads, pushes), the news API, AEMET
weather forecasts, YouTube and Twitter.

    python3 stubs/server/server.py [--port 8089] [--now "YYYY-MM-DD HH:MM"] [--live] [--verbose]

It serves on 127.0.0.1 (every endpoint's base URL in the app is http://127.0.0.1:8089/). Its data
is loaded at start from the JSON files in stubs/server/data/; what it is sent (push registrations,
subscriptions, iSpot users, Twitter follows) is kept in memory. Every answer is computed from the
data and the request's own fields.

Clock: match, news and push dates in the data are moved by whole weeks so that the active
season's next match day (federation.json "fecha_referencia") falls within the coming seven days:
match days 1-6 of the league are then played, match day 7 onwards to come. --now sets the clock;
--live instead moves the dates so that the first match of that match day kicked off 30 minutes
ago (it is then "en progreso" and iSpot reports the live flag).

Routes
  POST <any path> form-urlencoded: football API (the app's service names are empty strings, iSquad
      login posts to /iSquadLogin and the channel videos to /parsearCanalYoutube). The call is told
      apart by its set of form field names (see FOOTBALL_CALLS below).
  POST /adduser, /getdataclient, /getappdirectpubli, /getPushes (field pid): iSpot.
  GET /posts?page=N: news page (Laravel style; page 0 and 1 are the first page).
  GET /post/{slug}: the post's page as a JSON string (the app reads it with Gson into a String).
  GET /{code}.xml: AEMET-style daily forecast for a stadium's codigo_aemet.
  GET /videos: YouTube channel page (yt-lockup-content / yt-uix-sessionlink items).
  GET /1.1/users/show.json, /1.1/friendships/lookup.json, POST /1.1/friendships/create.json and
      /1.1/friendships/destroy.json: Twitter.
  GET /img/..., /storage/posts/mobile/...: generated PNG images (crests, photos, banners).

Two football calls that send the same fields share one answer carrying the keys of both:
{id_grupo} answers the competition information, the calendar and the brackets (cruces);
{id_grupo, jornada} the results, the scorers and the classification. Subscribe and unsubscribe
send the same fields too: the call switches the subscription, and "suscrito" says which it did.

Answers whose classes the app names but does not hold (keys as the app reads them):
  getdataclient  {status, error, live: bool, menu: [{id, name, type, value}]}  type "1" is a link,
                 "2" a YouTube video id (the broadcast of a match; live while it is being played)
  getappdirectpubli  {status, error, ads: [{id, title, image, link, type}]}  type is an ISpotAdType name
  getPushes      {status, error, messages: [{id, message, date "yyyy-MM-dd HH:mm:ss"}]}
  adduser        {status, error, id}
  iSquad login   {status, error, response: {id, usuario, nombre, apellidos, email, urlFoto}}
  channel videos {status, error, videos: [{id, titulo, url, urlImagen}]}
The forecast's days are <dia fecha="yyyy-MM-dd"> elements under <prediccion>.

Data files (data/): federation.json (ambits, seasons, modalities, tournament types, referees,
fecha_referencia), templates.json (the match record templates of the initial data),
competitions.json (competitions > phases > groups with their teams), clubs.json (clubs and
teams), people.json (players and coaches, their team per season), stadiums.json, matches.json
(fixtures; played ones carry an "acta": goals [player, minute, comment], cards [player, minute,
kind], substitutions [in, out, minute]; line-ups are the team's players in shirt-number order),
news.json, ispot.json, media.json (YouTube channels, Twitter accounts and follows), users.json
(iSquad users, passwords as SHA-256).

Error form of the football API: {"status": "ko", "error": "<code>"} where the code is one the
app's ErrorHelper knows (201 competition, 203 group, 204 ambit, 205 season, 206 match, 210
entity type, 211 entity/push id, 214 push token, 217 player, 16 stadium, 7 team), plus 218
(search text shorter than 3 letters), 219 (bad coordinates), 220 (wrong iSquad user or
password) and 221 (unknown YouTube channel). Unregistering an unknown push id answers ko "12",
which the app counts as done.
"""

import argparse
import datetime
import hashlib
import html
import json
import math
import os
import re
import struct
import sys
import threading
import unicodedata
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
FMT = "%Y-%m-%d %H:%M:%S"
LEAGUE, KNOCKOUT = "21", "22"  # tournament type ids (TipoTorneo)
FUTSAL = "2"  # modality id


class ApiError(Exception):
    def __init__(self, code, http_status=200):
        super().__init__(code)
        self.code = code
        self.http_status = http_status


def load(name):
    with open(os.path.join(DATA_DIR, name), encoding="utf-8") as f:
        return json.load(f)


def norm(text):
    """Lower case without accents, for searches."""
    text = unicodedata.normalize("NFD", text or "")
    return "".join(c for c in text if unicodedata.category(c) != "Mn").lower()


def stable(*parts):
    """A stable number from the given parts (Python's hash() changes between runs)."""
    return int(hashlib.md5("|".join(str(p) for p in parts).encode()).hexdigest()[:8], 16)


def parse_dt(s):
    return datetime.datetime.strptime(s, FMT)


# ------------------------------------------------------------------------------------------------
# Data


class Data:
    def __init__(self, now=None, live=False):
        fed = load("federation.json")
        self.ambits = {a["id"]: a for a in fed["ambitos"]}
        self.seasons = sorted(fed["temporadas"], key=lambda s: s["nombre"])
        self.season_by_id = {s["id"]: s for s in self.seasons}
        self.modalities = sorted(fed["modalidades"], key=lambda m: m["orden"])
        self.modality_by_id = {m["id"]: m for m in self.modalities}
        self.tournament_types = fed["tipos_torneo"]
        self.reference = fed["fecha_referencia"]
        self.referees = fed["arbitros"]
        self.templates = load("templates.json")
        self.stadiums = {s["id"]: s for s in load("stadiums.json")}
        clubs = load("clubs.json")
        self.clubs = {c["id"]: c for c in clubs["clubs"]}
        self.teams = {t["id"]: t for t in clubs["equipos"]}
        self.people = {p["id"]: p for p in load("people.json")["personas"]}
        self.competitions = load("competitions.json")
        self.news = load("news.json")
        self.ispot = {c["pid"]: c for c in load("ispot.json")["clientes"]}
        media = load("media.json")
        self.youtube = media["youtube"]
        self.twitter = media["twitter"]
        self.isquad_users = load("users.json")["usuarios_isquad"]

        # competition / phase / group indexes
        self.group_by_id = {}
        self.group_path = {}  # group id -> (competition, phase, group)
        for c in self.competitions:
            for p in c["fases"]:
                for g in p["grupos"]:
                    self.group_by_id[g["id"]] = g
                    self.group_path[g["id"]] = (c, p, g)

        # matches, with their dates moved (see the module docstring)
        self.matches = load("matches.json")["partidos"]
        self.match_by_id = {m["id"]: m for m in self.matches}
        # the clock runs from --now (or the real time) on
        self.clock_offset = (now - datetime.datetime.now()) if now else datetime.timedelta(0)
        real_now = self.now
        if live:
            first = self.first_pending_match()
            kickoff = parse_dt(first["fecha"])
            self.shift = (real_now - datetime.timedelta(minutes=30)) - kickoff
            self.shift = datetime.timedelta(minutes=math.floor(self.shift.total_seconds() / 60))
        else:
            ref = datetime.date.fromisoformat(fed["fecha_referencia"])
            days = ((real_now.date() - ref).days // 7 + 1) * 7
            self.shift = datetime.timedelta(days=days)
        for m in self.matches:
            m["kickoff"] = parse_dt(m["fecha"]) + self.shift
        self.matches.sort(key=lambda m: (m["kickoff"], m["orden"]))
        self.matches_by_group = {}
        for m in self.matches:
            self.matches_by_group.setdefault(m["grupo"], []).append(m)

    @property
    def now(self):
        return (datetime.datetime.now() + self.clock_offset).replace(microsecond=0)

    def shifted(self, s):
        return (parse_dt(s) + self.shift).strftime(FMT)

    def first_pending_match(self):
        season = self.active_season()["id"]
        # the next match day's: unplayed matches before the reference date don't count
        pending = [m for m in self.matches if "acta" not in m and self.group_season(m["grupo"]) == season
                   and m["fecha"] >= self.reference]
        return min(pending, key=lambda m: (m["fecha"], m["orden"]))

    # -- seasons, competitions
    def active_season(self):
        return next((s for s in self.seasons if s["activa"] == "1"), self.seasons[-1])

    def season_for(self, season_id):
        """An empty season id means the active season; an unknown one is an error (205)."""
        if not season_id:
            return self.active_season()
        if season_id not in self.season_by_id:
            raise ApiError("205")
        return self.season_by_id[season_id]

    def check_ambit(self, ambit_id):
        if ambit_id not in self.ambits:
            raise ApiError("204")

    def group(self, group_id):
        if group_id not in self.group_by_id:
            raise ApiError("203")
        return self.group_path[group_id]

    def group_season(self, group_id):
        return self.group_path[group_id][0]["temporada"]

    def season_groups(self, season_id):
        for c in self.competitions:
            if c["temporada"] == season_id:
                for p in c["fases"]:
                    for g in p["grupos"]:
                        yield c, p, g

    def team_groups(self, team_id, season_id):
        return [(c, p, g) for c, p, g in self.season_groups(season_id) if team_id in g["equipos"]]

    def modality_of_group(self, group_id):
        return self.group_path[group_id][0]["id_modalidad"]

    # -- people
    def roster(self, team_id, season_id, staff=False):
        out = [p for p in self.people.values()
               if p["equipos"].get(season_id) == team_id and (p["clase"] == "entrenador") == staff]
        return sorted(out, key=lambda p: int(self.dorsal(p, season_id) or 0))

    @staticmethod
    def dorsal(person, season_id):
        return person.get("dorsales_anteriores", {}).get(season_id, person["dorsal"])

    @staticmethod
    def is_goalkeeper(person):
        return person["clase"] == "portero"

    # -- match state
    def match_length(self, m):
        return 40 if self.modality_of_group(m["grupo"]) == FUTSAL else 90

    def match_state(self, m):
        """('finalizado' | 'en progreso' | 'pendiente', minutes of play so far)."""
        length = self.match_length(m)
        # kick-off to final whistle, half-time included (futsal stops the clock)
        wall = length + (30 if length == 40 else 15)
        if self.now < m["kickoff"]:
            return "pendiente", 0
        elapsed = int((self.now - m["kickoff"]).total_seconds() // 60)
        if elapsed < wall:
            half, pause = length // 2, wall - length
            played = elapsed if elapsed <= half else (half if elapsed <= half + pause else elapsed - pause)
            return "en progreso", min(played, length)
        if "acta" in m:
            return "finalizado", length
        # no acta was ever written for this match: it was not played
        return "pendiente", 0

    def events(self, m):
        """Goals, cards and substitutions of a match so far, as lists."""
        state, minute = self.match_state(m)
        acta = m.get("acta")
        if state == "pendiente" or not acta:
            return [], [], [], state, minute
        if state == "finalizado":
            return acta["goles"], acta["tarjetas"], acta["cambios"], state, minute
        return ([g for g in acta["goles"] if g[1] <= minute], [c for c in acta["tarjetas"] if c[1] <= minute],
                [s for s in acta["cambios"] if s[2] <= minute], state, minute)

    def person_team_in(self, person_id, m):
        season = self.group_season(m["grupo"])
        return self.people[person_id]["equipos"].get(season)

    def score(self, m):
        """(local goals, visitor goals, state) or (None, None, state) if not started."""
        goals, _, _, state, _ = self.events(m)
        if state == "pendiente":
            return None, None, state
        lg = vg = 0
        for pid, _, comment in goals:
            team = self.person_team_in(pid, m)
            own = "propia" in (comment or "")
            if (team == m["local"]) != own:
                lg += 1
            else:
                vg += 1
        return lg, vg, state

    def finished(self, m):
        return self.match_state(m)[0] == "finalizado"

    def lineup(self, m):
        """[(person, team id, starting)] for both teams, plus the staff."""
        season = self.group_season(m["grupo"])
        starters = 5 if self.modality_of_group(m["grupo"]) == FUTSAL else 11
        out = []
        for team in (m["local"], m["visitante"]):
            players = self.roster(team, season)
            for i, p in enumerate(players):
                out.append((p, team, i < starters))
            for p in self.roster(team, season, staff=True):
                out.append((p, team, False))
        return out

    def minutes_played(self, m):
        """person id -> minutes on the pitch in a finished or running match."""
        goals, cards, subs, state, minute = self.events(m)
        if state == "pendiente":
            return {}
        result = {}
        for p, team, starting in self.lineup(m):
            if starting:
                result[p["id"]] = [0, minute]
        for pin, pout, at in subs:
            if pout in result:
                result[pout][1] = min(result[pout][1], at)
            result[pin] = [at, minute]
        sent_off = self.sendings_off(cards)
        for pid, at in sent_off.items():
            if pid in result:
                result[pid][1] = min(result[pid][1], at)
        return {pid: max(0, b - a) for pid, (a, b) in result.items()}

    @staticmethod
    def sendings_off(cards):
        """person id -> minute of a red card or a second yellow."""
        yellows, out = {}, {}
        for pid, minute, kind in cards:
            if kind == "roja":
                out.setdefault(pid, minute)
            else:
                yellows[pid] = yellows.get(pid, 0) + 1
                if yellows[pid] == 2:
                    out.setdefault(pid, minute)
        return out


# ------------------------------------------------------------------------------------------------
# Football API answers


class Football:
    def __init__(self, data, state, base):
        self.d = data
        self.state = state
        self.base = base  # http://host:port

    # -- image urls
    def crest(self, team_id):
        return "%s/img/escudos/%s.png" % (self.base, team_id)

    def club_crest(self, club_id):
        return "%s/img/clubes/%s.png" % (self.base, club_id)

    def photo(self, person_id):
        return "%s/img/personas/%s.png" % (self.base, person_id)

    def stadium_image(self, stadium_id):
        return "%s/img/estadios/%s.png" % (self.base, stadium_id)

    def team_name(self, team_id):
        return self.d.teams[team_id]["nombre"]

    def full_group_name(self, group_id):
        c, p, g = self.d.group(group_id)
        return "%s - %s - %s" % (c["nombre"], p["nombre"], g["nombre"])

    # -- shared pieces
    def competition_json(self, c):
        return {
            "id": c["id"], "nombre": c["nombre"],
            "modalidad": self.d.modality_by_id[c["id_modalidad"]]["nombre"],
            "id_modalidad": c["id_modalidad"], "id_tipo_torneo": c["id_tipo_torneo"],
            "fases": [{"id": p["id"], "nombre": p["nombre"],
                       "grupos": [{"id": g["id"], "nombre": g["nombre"], "id_tipo_torneo": g["id_tipo_torneo"]}
                                  for g in p["grupos"]]} for p in c["fases"]],
        }

    def season_competitions(self, season_id):
        return [self.competition_json(c) for c in self.d.competitions if c["temporada"] == season_id]

    def match_json(self, m):
        lg, vg, state = self.d.score(m)
        group = self.d.group_by_id[m["grupo"]]
        positions = {}
        if group["id_tipo_torneo"] == LEAGUE:
            md = m["jornada"] if state == "finalizado" else m["jornada"] - 1
            positions = {r["id_equipo"]: r["posicion"] for r in self.table(m["grupo"], md)}
        return {
            "id": m["id"], "id_estadio": m["estadio"],
            "id_local": m["local"], "posicion_local": positions.get(m["local"], ""),
            "nombre_local": self.team_name(m["local"]), "url_escudo_local": self.crest(m["local"]),
            "resultado_local": None if lg is None else str(lg),
            "id_visitante": m["visitante"], "posicion_visitante": positions.get(m["visitante"], ""),
            "nombre_visitante": self.team_name(m["visitante"]), "url_escudo_visitante": self.crest(m["visitante"]),
            "resultado_visitante": None if vg is None else str(vg),
            "estado_partido": state, "fecha": m["kickoff"].strftime(FMT),
            "acta_subida": "1" if state == "finalizado" else "0",
            "jornada": str(m["jornada"]), "nombre_competicion": self.full_group_name(m["grupo"]),
            "id_grupo": m["grupo"], "orden": str(m["orden"]), "ronda": m.get("ronda"),
        }

    def match_days(self, group_id):
        days = {}
        for m in self.d.matches_by_group.get(group_id, []):
            days.setdefault(m["jornada"], []).append(m)
        return dict(sorted(days.items()))

    def current_match_day(self, group_id):
        days = self.match_days(group_id)
        for md, ms in days.items():
            if any(not self.d.finished(m) for m in ms):
                return md
        return max(days) if days else 0

    def matches_until(self, group_id, match_day):
        return [m for m in self.d.matches_by_group.get(group_id, [])
                if m["jornada"] <= match_day and self.d.finished(m)]

    @staticmethod
    def match_day_arg(value):
        try:
            return int(value)
        except (TypeError, ValueError):
            raise ApiError("203")

    # -- table
    def table(self, group_id, match_day):
        """Classification rows (as dicts of numbers) after the given match day."""
        c, p, g = self.d.group(group_id)
        rows = {t: {"id_equipo": t, "pj": 0, "g": 0, "e": 0, "p": 0, "gf": 0, "gc": 0, "pts": 0, "racha": []}
                for t in g["equipos"]}
        for m in self.matches_until(group_id, match_day):
            lg, vg, _ = self.d.score(m)
            for team, gf, gc in ((m["local"], lg, vg), (m["visitante"], vg, lg)):
                r = rows[team]
                r["pj"] += 1
                r["gf"] += gf
                r["gc"] += gc
                if gf > gc:
                    r["g"] += 1; r["pts"] += 3; r["racha"].append("1")
                elif gf == gc:
                    r["e"] += 1; r["pts"] += 1; r["racha"].append("0")
                else:
                    r["p"] += 1; r["racha"].append("-1")
        ordered = sorted(rows.values(), key=lambda r: (-r["pts"], -(r["gf"] - r["gc"]), -r["gf"], self.team_name(r["id_equipo"])))
        for i, r in enumerate(ordered, start=1):
            r["posicion"] = str(i)
        return ordered

    def classification(self, group_id, match_day):
        c, p, g = self.d.group(group_id)
        if g["id_tipo_torneo"] != LEAGUE:
            return []
        now = self.table(group_id, match_day)
        before = {r["id_equipo"]: int(r["posicion"]) for r in self.table(group_id, match_day - 1)} if match_day > 1 else {}
        out = []
        for r in now:
            out.append({
                "id_equipo": r["id_equipo"], "nombre_equipo": self.team_name(r["id_equipo"]),
                "url_escudo": self.crest(r["id_equipo"]), "posicion": r["posicion"],
                "evolucion": str(before.get(r["id_equipo"], int(r["posicion"])) - int(r["posicion"])),
                "puntos": str(r["pts"]), "jugados": str(r["pj"]), "ganados": str(r["g"]),
                "empatados": str(r["e"]), "perdidos": str(r["p"]), "goles_a_favor": str(r["gf"]),
                "goles_en_contra": str(r["gc"]), "racha": ",".join(r["racha"][-5:]),
            })
        return out

    # -- stats
    def scorers(self, group_id, match_day):
        self.d.group(group_id)
        tally = {}
        for m in self.matches_until(group_id, match_day):
            for pid, _, comment in m["acta"]["goles"]:
                if "propia" in (comment or ""):
                    continue
                key = (pid, self.d.person_team_in(pid, m))
                tally[key] = tally.get(key, 0) + 1
        rows = sorted(tally.items(), key=lambda kv: (-kv[1], self.d.people[kv[0][0]]["nombre"]))
        return [{
            "id": pid, "nombre": self.d.people[pid]["nombre"], "goles": n, "imagen": self.photo(pid),
            "id_equipo": team, "nombre_equipo": self.team_name(team), "posicion": str(i),
            "imagen_equipo": self.crest(team)} for i, ((pid, team), n) in enumerate(rows, start=1)]

    def goalkeepers(self, group_id, match_day):
        self.d.group(group_id)
        stats = {}
        for m in self.matches_until(group_id, match_day):
            lg, vg, _ = self.d.score(m)
            minutes = self.d.minutes_played(m)
            for p, team, starting in self.d.lineup(m):
                if starting and self.d.is_goalkeeper(p):
                    s = stats.setdefault((p["id"], team), {"ge": 0, "min": 0, "pj": 0})
                    s["ge"] += vg if team == m["local"] else lg
                    s["min"] += minutes.get(p["id"], 0)
                    s["pj"] += 1
        rows = sorted(stats.items(), key=lambda kv: (kv[1]["ge"] / kv[1]["pj"], -kv[1]["pj"], self.d.people[kv[0][0]]["nombre"]))
        return [{
            "posicion": str(i), "id": pid, "nombre": self.d.people[pid]["nombre"], "imagen": self.photo(pid),
            "id_equipo": team, "nombre_equipo": self.team_name(team), "imagen_equipo": self.crest(team),
            "clase": self.d.people[pid]["clase"], "goles_encajados": s["ge"], "minutos_jugados": s["min"],
            "partidos": s["pj"], "coeficiente": round(s["ge"] / s["pj"], 2),
        } for i, ((pid, team), s) in enumerate(rows, start=1)]

    def cards_in(self, m):
        """person id -> (yellows, doubles, reds) in one finished match."""
        out = {}
        yellows = {}
        for pid, _, kind in m["acta"]["tarjetas"]:
            y, dbl, r = out.get(pid, (0, 0, 0))
            if kind == "roja":
                r += 1
            else:
                y += 1
                yellows[pid] = yellows.get(pid, 0) + 1
                if yellows[pid] == 2:
                    dbl += 1
            out[pid] = (y, dbl, r)
        return out

    def admonitions(self, group_id, match_day):
        self.d.group(group_id)
        tally = {}
        for m in self.matches_until(group_id, match_day):
            for pid, (y, dbl, r) in self.cards_in(m).items():
                key = (pid, self.d.person_team_in(pid, m))
                t = tally.setdefault(key, [0, 0, 0])
                t[0] += y; t[1] += dbl; t[2] += r
        rows = sorted(tally.items(), key=lambda kv: (-(kv[1][0] + kv[1][2]), -kv[1][2], -kv[1][1], self.d.people[kv[0][0]]["nombre"]))
        return [{
            "id": pid, "nombre": self.d.people[pid]["nombre"], "amonestaciones": y + r,
            "total_amarillas": y, "dobles_amarillas": dbl, "total_rojas": r, "imagen": self.photo(pid),
            "id_equipo": team, "nombre_equipo": self.team_name(team), "posicion": str(i),
            "imagen_equipo": self.crest(team)} for i, ((pid, team), (y, dbl, r)) in enumerate(rows, start=1)]

    @staticmethod
    def committee_date(kickoff):
        """The disciplinary committee meets on the Tuesday after a match, at 18:00."""
        days = (1 - kickoff.weekday()) % 7 or 7
        return (kickoff + datetime.timedelta(days=days)).replace(hour=18, minute=0, second=0)

    def sanction_list(self, group_ids, match_day=None, person_id=None):
        """[(committee date, team id, PlayerSanction dict)] from sendings off and yellow cycles."""
        out = []
        for group_id in group_ids:
            md = match_day if match_day is not None else 10 ** 6
            seen_yellows = {}
            for m in self.matches_until(group_id, md):
                cards = self.cards_in(m)
                date = self.committee_date(m["kickoff"])
                rival = lambda team: self.team_name(m["visitante"] if team == m["local"] else m["local"])
                for pid, (y, dbl, r) in cards.items():
                    team = self.d.person_team_in(pid, m)
                    entries = []
                    if r:
                        entries.append(("art. 54", "2 partidos de suspensión", "expulsión directa ante %s" % rival(team)))
                    if dbl:
                        entries.append(("art. 53", "1 partido de suspensión", "doble amonestación ante %s" % rival(team)))
                    before = seen_yellows.get(pid, 0)
                    single = y - 2 * dbl
                    seen_yellows[pid] = before + single
                    if single and (before + single) // 5 > before // 5:
                        entries.append(("art. 51", "1 partido de suspensión", "acumulación de 5 amonestaciones"))
                    for art, punishment, reason in entries:
                        if person_id and pid != person_id:
                            continue
                        p = self.d.people[pid]
                        out.append((date, team, {
                            "articulo": art, "castigo": punishment, "motivo": reason,
                            "tipo_licencia": "técnico" if p["clase"] == "entrenador" else "jugador",
                            "id": pid, "nombre": p["nombre"], "imagen": self.photo(pid)}))
        return out

    def sanctions(self, group_id, match_day):
        self.d.group(group_id)
        by_date = {}
        for date, team, s in self.sanction_list([group_id], match_day):
            teams = by_date.setdefault(date, {})
            teams.setdefault(team, []).append(s)
        return [{
            "fecha": date.strftime(FMT),
            "equipos": [{"id": t, "nombre": self.team_name(t), "imagen": self.crest(t), "sancionados": ss}
                        for t, ss in sorted(teams.items())]} for date, teams in sorted(by_date.items(), reverse=True)]

    def fair_play(self, group_id):
        c, p, g = self.d.group(group_id)
        md = max(self.match_days(group_id) or [0])
        stats = {t: [0.0, 0] for t in g["equipos"]}
        for m in self.matches_until(group_id, md):
            stats[m["local"]][1] += 1
            stats[m["visitante"]][1] += 1
            for pid, (y, dbl, r) in self.cards_in(m).items():
                team = self.d.person_team_in(pid, m)
                # a yellow is 1 point, a sending off for two yellows adds 3, a straight red 5
                stats[team][0] += y + 3 * dbl + 5 * r
        rows = sorted(stats.items(), key=lambda kv: ((kv[1][0] / kv[1][1]) if kv[1][1] else 0, self.team_name(kv[0])))
        return [{
            "posicion": str(i), "id": t, "nombre": self.team_name(t), "imagen": self.crest(t),
            "puntos": pts, "partidos": n, "coeficiente": round(pts / n, 2) if n else 0.0,
        } for i, (t, (pts, n)) in enumerate(rows, start=1)]

    def calendar(self, group_id):
        self.d.group(group_id)
        ms = sorted(self.d.matches_by_group.get(group_id, []), key=lambda m: (m["jornada"], m["orden"]))
        return [{
            "id_local": m["local"], "url_escudo_local": self.crest(m["local"]),
            "url_escudo_visitante": self.crest(m["visitante"]), "nombre_local": self.team_name(m["local"]),
            "id_equipo_visitante": m["visitante"], "nombre_visitante": self.team_name(m["visitante"]),
            "fecha": m["kickoff"].strftime(FMT), "jornada": m["jornada"]} for m in ms]

    def cruces(self, group_id):
        c, p, g = self.d.group(group_id)
        if g["id_tipo_torneo"] != KNOCKOUT:
            return []
        ms = sorted(self.d.matches_by_group.get(group_id, []), key=lambda m: (int(m.get("ronda") or 0), m["orden"]))
        return [self.match_json(m) for m in ms]

    # -- calls
    def initial_data(self, f):
        self.d.check_ambit(f["id_ambito"])
        seasons = self.d.seasons
        answer = {"status": "ok", "error": None, "temporadas": seasons,
                  # the app files these under the active season
                  "competiciones": self.season_competitions(self.d.active_season()["id"]),
                  "modalidades": self.d.modalities, "tipos_torneo": self.d.tournament_types}
        answer.update(self.d.templates)
        return answer

    def competitions(self, f):
        self.d.check_ambit(f["id_ambito"])
        season = self.d.season_for(f["id_temporada"])
        return {"status": "ok", "error": None, "competiciones": self.season_competitions(season["id"])}

    def group_information(self, f):
        """Same fields for the competition information, the calendar and the brackets."""
        group_id = f["id_grupo"]
        self.d.group(group_id)
        current = self.current_match_day(group_id)
        days = self.match_days(group_id)
        return {
            "status": "ok", "error": None,
            "jornada_actual": current, "total_jornadas": len(days),
            "fechas_jornadas": [{"jornada": str(md), "fecha": ms[0]["kickoff"].strftime("%Y-%m-%d")} for md, ms in days.items()],
            "resultados": [self.match_json(m) for m in days.get(current, [])],
            "calendarios": self.calendar(group_id),
            "cruces": self.cruces(group_id),
        }

    def match_day_information(self, f):
        """Same fields for the results, the scorers and the classification of a match day."""
        group_id = f["id_grupo"]
        self.d.group(group_id)
        md = self.match_day_arg(f["jornada"])
        ms = sorted(self.match_days(group_id).get(md, []), key=lambda m: m["orden"])
        return {"status": "ok", "error": None, "partidos": [self.match_json(m) for m in ms],
                "goleadores": self.scorers(group_id, md), "clasificacion": self.classification(group_id, md)}

    def goalkeepers_call(self, f):
        self.d.check_ambit(f["id_ambito"])
        self.d.season_for(f["id_temporada"])
        return {"status": "ok", "error": None,
                "porteros": self.goalkeepers(f["id_grupo"], self.match_day_arg(f["jornada"]))}

    def admonitions_call(self, f):
        self.d.season_for(f["id_temporada"])
        return {"status": "ok", "error": None,
                "amonestados": self.admonitions(f["id_grupo"], self.match_day_arg(f["jornada"]))}

    def sanctions_call(self, f):
        self.d.check_ambit(f["id_ambito"])
        return {"status": "ok", "error": None,
                "sancionados": self.sanctions(f["id_grupo"], self.match_day_arg(f["jornada"]))}

    def fair_play_call(self, f):
        self.d.check_ambit(f["id_ambito"])
        return {"status": "ok", "error": None, "juego_limpio": self.fair_play(f["id_grupo"])}

    def preview(self, f):
        m = self.d.match_by_id.get(f["id_partido"])
        if not m:
            raise ApiError("206")
        s = self.d.stadiums[m["estadio"]]
        state, _ = self.d.match_state(m)
        futsal = self.d.modality_of_group(m["grupo"]) == FUTSAL
        roles = (["árbitro principal", "segundo árbitro", "cronometrador"] if futsal
                 else ["árbitro principal", "árbitro asistente 1", "árbitro asistente 2", "cuarto árbitro"])
        refs = self.d.referees
        start = stable("arbitros", m["id"]) % len(refs)
        return {"status": "ok", "error": None, "previo": {
            "id_estadio": s["id"], "nombre_estadio": s["nombre"], "codigo_aemet": s["codigo_aemet"],
            "localidad": s["localidad"], "id_local": m["local"], "nombre_local": self.team_name(m["local"]),
            "id_visitante": m["visitante"], "nombre_visitante": self.team_name(m["visitante"]),
            "estado_partido": state, "fecha": m["kickoff"].strftime("%Y-%m-%d"),
            "hora": m["kickoff"].strftime("%H:%M:%S"),
            "arbitros": [{"tipo": role, "arbitro": refs[(start + i) % len(refs)]["nombre"]} for i, role in enumerate(roles)],
            "longitud": s["longitud"], "latitud": s["latitud"],
            "google_maps": "https://maps.google.com/?q=%s,%s" % (s["latitud"], s["longitud"]),
            "url_imagen": self.stadium_image(s["id"]), "direccion": s["direccion"], "provincia": s["provincia"],
        }}

    def record(self, f):
        self.d.group(f["id_grupo"])
        m = self.d.match_by_id.get(f["id_partido"])
        if not m or m["grupo"] != f["id_grupo"]:
            raise ApiError("206")
        goals, cards, subs, state, minute = self.d.events(m)
        if state == "pendiente":
            raise ApiError("206")
        season = self.d.group_season(m["grupo"])
        players = []
        for p, team, starting in self.d.lineup(m):
            staff = p["clase"] == "entrenador"
            players.append({
                "id": p["id"], "nombre": p["nombre"], "imagen": self.photo(p["id"]), "clase": p["clase"],
                "id_equipo": team, "nombre_equipo": self.team_name(team), "tipo_humano": "2" if staff else "1",
                "titular": "1" if starting else "0", "es_portero": "1" if self.d.is_goalkeeper(p) else "0",
                "dorsal": None if staff else self.d.dorsal(p, season),
                "es_capitan": "1" if self.d.teams[team]["capitan"] == p["id"] else "0"})

        def block(minute_):
            return "primera parte" if minute_ <= self.d.match_length(m) // 2 else "segunda parte"

        def who(pid):
            p = self.d.people[pid]
            team = self.d.person_team_in(pid, m)
            return p, team

        goal_list = []
        for pid, at, comment in goals:
            p, team = who(pid)
            goal_list.append({"id": pid, "nombre": p["nombre"], "id_equipo": team, "nombre_equipo": self.team_name(team),
                              "minuto": at, "dorsal": self.d.dorsal(p, season), "bloque": block(at), "comentario": comment})
        card_list = []
        for pid, at, kind in cards:
            p, _ = who(pid)
            card_list.append({"id": pid, "nombre": p["nombre"], "minuto": at, "dorsal": self.d.dorsal(p, season),
                              "bloque": block(at), "tipo": "tarjeta " + kind})
        sub_list = []
        for pin, pout, at in subs:
            a, b = self.d.people[pin], self.d.people[pout]
            sub_list.append({"id_entrante": pin, "nombre_entrante": a["nombre"], "dorsal_entrante": self.d.dorsal(a, season),
                             "id_saliente": pout, "nombre_saliente": b["nombre"], "dorsal_saliente": self.d.dorsal(b, season),
                             "bloque": block(at), "minuto": at})
        lg, vg, _ = self.d.score(m)
        return {"status": "ok", "error": None, "acta": {
            "jugadores": players, "goles": goal_list, "amonestaciones": card_list,
            "sustituciones": sub_list, "minutos_jugados": minute,
            "estado_partido": state, "resultado_local": str(lg), "resultado_visitante": str(vg)}}

    def stadium(self, f):
        s = self.d.stadiums.get(f["id_estadio"])
        if not s:
            raise ApiError("16")
        modalities = sorted({self.d.teams[t]["modalidad"] for t in self.d.teams if self.d.teams[t]["estadio"] == s["id"]})
        return {"status": "ok", "error": None, "estadio": {
            "nombre": s["nombre"], "direccion": s["direccion"], "localidad": s["localidad"],
            "codigo_postal": s["codigo_postal"], "provincia": s["provincia"], "superficie": s["superficie"],
            "luz": s["luz"], "modalidades": ", ".join(self.d.modality_by_id[x]["nombre"] for x in modalities),
            "aforo": s["aforo"], "longitud": s["longitud"], "latitud": s["latitud"],
            "url_imagen": self.stadium_image(s["id"]),
            "google_maps": "https://maps.google.com/?q=%s,%s" % (s["latitud"], s["longitud"])}}

    def search_team_json(self, team_id, season_id=None):
        season_id = season_id or self.d.active_season()["id"]
        groups = self.d.team_groups(team_id, season_id)
        return {"id": team_id, "nombre": self.team_name(team_id), "imagen": self.crest(team_id),
                "ids_competiciones": [c["id"] for c, p, g in groups], "ids_fases": [p["id"] for c, p, g in groups],
                "ids_grupos": [g["id"] for c, p, g in groups],
                "nombres_competiciones": [c["nombre"] for c, p, g in groups],
                "nombres_fases": [p["nombre"] for c, p, g in groups], "nombres_grupos": [g["nombre"] for c, p, g in groups]}

    def search_club_json(self, club_id):
        c = self.d.clubs[club_id]
        return {"id": club_id, "nombre": c["nombre"], "imagen": self.club_crest(club_id),
                "equipos": [self.search_team_json(t) for t in sorted(self.d.teams) if self.d.teams[t]["club"] == club_id]}

    def search_player_json(self, person_id):
        p = self.d.people[person_id]
        return {"id": person_id, "nombre": p["nombre"], "imagen": self.photo(person_id),
                "clase": p["clase"], "apodo": p["apodo"]}

    def search(self, f):
        self.d.check_ambit(f["id_ambito"])
        text = norm(f["cadena"]).strip()
        if len(text) < 3:
            raise ApiError("218")
        kind = f["tipo_entidad"]
        if kind == "2":
            found = [c for c in sorted(self.d.clubs) if text in norm(self.d.clubs[c]["nombre"])]
            return {"status": "ok", "error": None, "clubs": [self.search_club_json(c) for c in found]}
        if kind == "1":
            found = [t for t in sorted(self.d.teams)
                     if text in norm(self.d.teams[t]["nombre"]) or text in norm(self.d.clubs[self.d.teams[t]["club"]]["nombre"])]
            return {"status": "ok", "error": None, "equipos": [self.search_team_json(t) for t in found]}
        if kind == "3":
            found = [p for p in sorted(self.d.people, key=lambda x: self.d.people[x]["nombre"])
                     if text in norm(self.d.people[p]["nombre"]) or text in norm(self.d.people[p]["apodo"])]
            return {"status": "ok", "error": None, "jugadores": [self.search_player_json(p) for p in found[:30]]}
        raise ApiError("210")

    def team(self, f):
        self.d.check_ambit(f["id_ambito"])
        season = self.d.season_for(f["id_temporada"])["id"]
        team_id = f["id_equipo"]
        t = self.d.teams.get(team_id)
        if not t:
            raise ApiError("7")
        if f["id_grupo"]:
            self.d.group(f["id_grupo"])
        groups = self.d.team_groups(team_id, season)
        s = self.d.stadiums[t["estadio"]]
        crew = [{"id": p["id"], "nombre": p["nombre"], "imagen": self.photo(p["id"]), "clase": p["clase"],
                 "es_jugador": "1"} for p in self.d.roster(team_id, season)]
        crew += [{"id": p["id"], "nombre": p["nombre"], "imagen": self.photo(p["id"]), "clase": p["clase"],
                  "es_jugador": "0"} for p in self.d.roster(team_id, season, staff=True)]
        path = [m for c, p, g in groups for m in self.d.matches_by_group.get(g["id"], [])
                if team_id in (m["local"], m["visitante"])]
        path.sort(key=lambda m: m["kickoff"])
        stats = []
        for c, p, g in groups:
            if g["id_tipo_torneo"] != LEAGUE:
                continue
            played = [m["jornada"] for m in self.matches_until(g["id"], 10 ** 6)]
            for md in range(1, (max(played) if played else 0) + 1):
                r = next(r for r in self.table(g["id"], md) if r["id_equipo"] == team_id)
                stats.append({"jornada": md, "posicion": int(r["posicion"]), "puntos": r["pts"], "jugados": r["pj"],
                              "ganados": r["g"], "perdidos": r["p"], "goles_a_favor": r["gf"],
                              "goles_en_contra": r["gc"], "id_grupo": g["id"]})
        seasons = [s_ for s_ in self.d.seasons if self.d.team_groups(team_id, s_["id"])]
        return {"status": "ok", "error": None, "equipo": {
            "id": team_id, "nombre": t["nombre"], "imagen": self.crest(team_id), "direccion": t["direccion"],
            "localidad": s["localidad"], "provincia": s["provincia"], "telefono": t["telefono"],
            "camiseta_rgb": t["camiseta_rgb"], "pantalon_rgb": t["pantalon_rgb"], "medias_rgb": t["medias_rgb"],
            "estadio": s["nombre"], "diaDeseado": t["diaDeseado"], "horaDeseada": t["horaDeseada"],
            "url_imagen_estadio": self.stadium_image(s["id"]), "id_estadio": s["id"],
            "longitud": s["longitud"], "latitud": s["latitud"], "plantilla": crew,
            "competicion": ",".join(c["nombre"] for c, p, g in groups),
            "fase": ",".join(p["nombre"] for c, p, g in groups),
            "grupo": ",".join(g["nombre"] for c, p, g in groups),
            "competicion_ids": ",".join(c["id"] for c, p, g in groups),
            "fase_ids": ",".join(p["id"] for c, p, g in groups),
            "grupo_ids": ",".join(g["id"] for c, p, g in groups),
            "trayectoria": [self.match_json(m) for m in path], "estadisticas": stats,
            "tipo_camiseta": t["tipo_camiseta"],
            "equipos_totales": ",".join(str(len(g["equipos"])) for c, p, g in groups),
            "temporadas": [{"id": s_["id"], "nombre": s_["nombre"]} for s_ in seasons]}}

    def player(self, f):
        self.d.check_ambit(f["id_ambito"])
        season = self.d.season_for(f["id_temporada"])["id"]
        p = self.d.people.get(f["id_jugador"])
        if not p:
            raise ApiError("217")
        team = p["equipos"].get(season)
        groups = self.d.team_groups(team, season) if team else []
        stats = []
        for c, ph, g in groups:
            goals = yellows = doubles = reds = minutes = played = 0
            for m in self.matches_until(g["id"], 10 ** 6):
                mins = self.d.minutes_played(m)
                if p["id"] not in mins:
                    continue
                played += 1
                minutes += mins[p["id"]]
                goals += sum(1 for pid, _, com in m["acta"]["goles"] if pid == p["id"] and "propia" not in (com or ""))
                y, dbl, r = self.cards_in(m).get(p["id"], (0, 0, 0))
                yellows += y; doubles += dbl; reds += r
            stats.append({"nombre": "%s - %s" % (c["nombre"], ph["nombre"]), "goles": goals, "amarillas": yellows,
                          "dobles_amarillas": doubles, "rojas": reds, "minutos": minutes, "partidos": played})
        sanctions = []
        for date, t, s in self.sanction_list([g["id"] for c, ph, g in groups], person_id=p["id"]):
            sanctions.append(s)
        seasons = [s_ for s_ in self.d.seasons if s_["id"] in p["equipos"]]
        teams = [{"id": team, "nombre": self.team_name(team), "imagen": self.crest(team), "equipo_principal": 1}] if team else []
        return {"status": "ok", "error": None, "detalles": {
            "id": p["id"], "nombre": p["nombre"], "clase": p["clase"], "imagen": self.photo(p["id"]),
            "fecha_nacimiento": p["fecha_nacimiento"], "apodo": p["apodo"],
            "altura_jugador": p["altura"], "peso_jugador": p["peso"],
            "temporadas": [{"id": s_["id"], "nombre": s_["nombre"]} for s_ in seasons],
            "estadisticas": stats, "sanciones": sanctions, "datos_equipos": teams}}

    def wanna_see(self, f):
        try:
            lat = float(f["latitud"].replace(",", "."))
            lon = float(f["longitud"].replace(",", "."))
            hours = float(f["horas"].replace(",", "."))
            km = float(f["distancia"].replace(",", "."))
        except ValueError:
            raise ApiError("219")
        if not (-90 <= lat <= 90 and -180 <= lon <= 180) or hours < 0 or km < 0:
            raise ApiError("219")
        until = self.d.now + datetime.timedelta(hours=hours)
        found = []
        for m in self.d.matches:
            state, _ = self.d.match_state(m)
            if state == "finalizado" or m["kickoff"] > until:
                continue
            if state == "pendiente" and m["kickoff"] < self.d.now:
                continue
            s = self.d.stadiums[m["estadio"]]
            dist = haversine(lat, lon, s["latitud"], s["longitud"])
            if dist <= km:
                found.append((m["kickoff"], dist, m, s))
        found.sort(key=lambda x: (x[0], x[1]))
        out = []
        for _, dist, m, s in found:
            c, p, g = self.d.group_path[m["grupo"]]
            out.append({
                "id": m["id"], "id_local": m["local"], "id_visitante": m["visitante"],
                "nombre_local": self.team_name(m["local"]), "imagen_local": self.crest(m["local"]),
                "nombre_visitante": self.team_name(m["visitante"]), "imagen_visitante": self.crest(m["visitante"]),
                "fecha": m["kickoff"].strftime(FMT), "competicion": c["nombre"], "fase": p["nombre"], "grupo": g["nombre"],
                "id_competicion": c["id"], "id_fase": p["id"], "id_grupo": g["id"],
                "nombre_estadio": s["nombre"], "direccion": s["direccion"], "ciudad": s["localidad"],
                "provincia": s["provincia"], "codigo_postal": s["codigo_postal"], "capacidad": s["aforo"],
                "latitud": str(s["latitud"]), "longitud": str(s["longitud"]), "luz": s["luz"], "superficie": s["superficie"]})
        return {"status": "ok", "error": None, "partidos": out}

    # -- push registrations and subscriptions (kept in memory)
    def register_push(self, f):
        token = f["token_firebase"].strip()
        if not token:
            raise ApiError("214")
        with self.state.lock:
            push_id = f["id_push"]
            if push_id not in self.state.pushes:
                self.state.next_push += 1
                push_id = str(self.state.next_push)
                self.state.subscriptions[push_id] = set()
            self.state.pushes[push_id] = {"so": f["so"], "token": token}
        return {"status": "ok", "error": None, "id_push": push_id}

    def unregister_push(self, f):
        with self.state.lock:
            if f["id_push"] not in self.state.pushes:
                raise ApiError("12")
            del self.state.pushes[f["id_push"]]
            self.state.subscriptions.pop(f["id_push"], None)
        return {"status": "ok", "error": None}

    def subscription(self, f):
        """Subscribe and unsubscribe send the same fields: the call switches the subscription."""
        kind, entity = f["tipo_entidad"], f["id_entidad"]
        answer = {"status": "ok", "error": None, "equipos": [], "competiciones": [], "club": None, "jugador": None}
        if kind == "1":
            if entity not in self.d.teams:
                raise ApiError("211")
            answer["equipos"] = [self.search_team_json(entity)]
        elif kind == "2":
            if entity not in self.d.clubs:
                raise ApiError("211")
            answer["club"] = self.search_club_json(entity)
        elif kind == "3":
            if entity not in self.d.people:
                raise ApiError("211")
            answer["jugador"] = self.search_player_json(entity)
        elif kind == "4":
            if entity not in self.d.group_by_id:
                raise ApiError("211")
            c, p, g = self.d.group_path[entity]
            answer["competiciones"] = [{"id": c["id"], "id_fase": p["id"], "id_grupo": g["id"],
                                        "modalidad": self.d.modality_by_id[c["id_modalidad"]]["nombre"],
                                        "nombre": c["nombre"], "fase": p["nombre"], "grupo": g["nombre"]}]
        else:
            raise ApiError("210")
        with self.state.lock:
            subs = self.state.subscriptions.get(f["id_push"])
            if subs is None:
                raise ApiError("211")
            key = (kind, entity)
            if key in subs:
                subs.remove(key)
                answer["suscrito"] = "0"
            else:
                subs.add(key)
                answer["suscrito"] = "1"
        return answer

    # -- iSquad
    def isquad_login(self, f):
        digest = hashlib.sha256(f["password"].encode()).hexdigest()
        user = next((u for u in self.d.isquad_users if u["usuario"].lower() == f["usuario"].strip().lower()), None)
        if not user or user["password_sha256"] != digest:
            return {"status": "ko", "error": "220", "response": None}
        return {"status": "ok", "error": None, "response": {
            "id": user["id"], "usuario": user["usuario"], "nombre": user["nombre"], "apellidos": user["apellidos"],
            "email": user["email"], "urlFoto": "%s/img/usuarios/%s" % (self.base, user["foto"])}}

    def channel_videos(self, f):
        channel = f["idChannel"] or self.d.youtube["canal_defecto"]
        ch = next((c for c in self.d.youtube["canales"] if c["id"] == channel), None)
        if not ch:
            raise ApiError("221")
        return {"status": "ok", "error": None, "videos": [video_json(v) for v in sorted_videos(ch)]}


SMALL_WORDS = {"de", "del", "la", "las", "los", "y"}
SPECIAL_WORDS = {"sc": "SC", "fc": "FC"}


def pretty(name):
    """'centauros de loja' -> 'Centauros de Loja', for texts the server writes itself."""
    words = name.split()
    out = []
    for i, w in enumerate(words):
        if w in SPECIAL_WORDS:
            out.append(SPECIAL_WORDS[w])
        elif i and w in SMALL_WORDS:
            out.append(w)
        else:
            out.append(w[:1].upper() + w[1:])
    return " ".join(out)


def video_json(v):
    return {"id": v["id"], "titulo": v["titulo"], "url": "https://www.youtube.com/watch?v=" + v["id"],
            "urlImagen": "https://img.youtube.com/vi/%s/0.jpg" % v["id"]}


def sorted_videos(channel):
    return sorted(channel["videos"], key=lambda v: v["publicado"], reverse=True)


def haversine(lat1, lon1, lat2, lon2):
    r = 6371.0
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = math.radians(lat2 - lat1), math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(math.sqrt(a))


# The football calls, told apart by the names of their form fields.
FOOTBALL_CALLS = {
    frozenset(["id_ambito"]): Football.initial_data,
    frozenset(["id_ambito", "id_temporada"]): Football.competitions,
    frozenset(["cadena", "tipo_entidad", "id_ambito"]): Football.search,  # clubs, teams, players
    frozenset(["id_push", "so", "token_firebase"]): Football.register_push,
    frozenset(["id_push"]): Football.unregister_push,
    frozenset(["tipo_entidad", "id_entidad", "id_push"]): Football.subscription,  # subscribe and unsubscribe
    frozenset(["id_grupo"]): Football.group_information,  # competition information, calendar, cruces
    frozenset(["id_grupo", "jornada"]): Football.match_day_information,  # results, scorers, classification
    frozenset(["id_grupo", "jornada", "id_temporada", "id_ambito"]): Football.goalkeepers_call,
    frozenset(["id_grupo", "jornada", "id_temporada"]): Football.admonitions_call,
    frozenset(["id_grupo", "jornada", "id_ambito"]): Football.sanctions_call,
    frozenset(["id_grupo", "id_ambito"]): Football.fair_play_call,
    frozenset(["latitud", "longitud", "horas", "distancia"]): Football.wanna_see,
    frozenset(["id_partido"]): Football.preview,
    frozenset(["id_partido", "id_grupo"]): Football.record,
    frozenset(["id_estadio"]): Football.stadium,
    frozenset(["id_jugador", "id_temporada", "id_ambito"]): Football.player,
    frozenset(["id_equipo", "id_grupo", "id_temporada", "id_ambito"]): Football.team,
    frozenset(["usuario", "password"]): Football.isquad_login,
    frozenset(["idChannel"]): Football.channel_videos,
}


# ------------------------------------------------------------------------------------------------
# iSpot, news, weather, YouTube page, Twitter


class State:
    """What the server is sent, kept in memory."""

    def __init__(self, data):
        self.lock = threading.Lock()
        self.pushes = {}  # push id -> {"so", "token"}
        self.subscriptions = {}  # push id -> {(entity type, entity id)}
        self.next_push = 70000
        self.ispot_users = {}  # (pid, token) -> {"id", "sistem", "token"}
        self.next_ispot_user = 0
        self.follows = {tuple(x) for x in data.twitter["sigue"]}  # (follower, followed)


class ISpot:
    def __init__(self, data, state, base):
        self.d, self.state, self.base = data, state, base

    def client(self, f):
        c = self.d.ispot.get(f.get("pid", ""))
        if not c:
            raise ApiError("pid desconocido")
        return c

    def add_user(self, f):
        c = self.client(f)
        token, system = f.get("token", "").strip(), f.get("sistem", "").strip().lower()
        if not token or system not in ("android", "ios"):
            return {"status": "ko", "error": "faltan el token o el sistema"}
        with self.state.lock:
            key = (c["pid"], token)
            if key not in self.state.ispot_users:
                self.state.next_ispot_user += 1
                self.state.ispot_users[key] = {"id": str(self.state.next_ispot_user), "sistem": system}
            user = self.state.ispot_users[key]
        return {"status": "ok", "error": None, "id": user["id"]}

    def broadcasts(self, c):
        """(match, state, video) of the client's broadcasts, by kick-off."""
        out = []
        for e in c["emisiones"]:
            m = self.d.match_by_id[e["id_partido"]]
            out.append((m, self.d.match_state(m)[0], e))
        return sorted(out, key=lambda x: x[0]["kickoff"])

    def client_data(self, f):
        c = self.client(f)
        menu = [dict(i) for i in c["menu"]]
        broadcasts = self.broadcasts(c)
        live = [b for b in broadcasts if b[1] == "en progreso"]
        upcoming = [b for b in broadcasts if b[1] == "pendiente"]
        shown = live[-1] if live else (upcoming[0] if upcoming else None)
        if shown:
            m, state, e = shown
            names = (pretty(self.d.teams[m["local"]]["nombre"]), pretty(self.d.teams[m["visitante"]]["nombre"]))
            label = "En directo: %s - %s" % names if state == "en progreso" else \
                "%s - %s, %s" % (names + (m["kickoff"].strftime("%d/%m %H:%M"),))
            menu.append({"id": e["id"], "name": label, "type": "2", "value": e["video"]})
        return {"status": "ok", "error": None, "live": bool(live), "menu": menu}

    def direct_ads(self, f):
        c = self.client(f)
        today = self.d.now.strftime("%Y-%m-%d")
        ads = [{"id": a["id"], "title": a["title"], "image": "%s/img/ispot/%s" % (self.base, a["image"]),
                "link": a["link"], "type": a["type"]} for a in c["anuncios"] if a["desde"] <= today <= a["hasta"]]
        return {"status": "ok", "error": None, "ads": ads}

    def notifications(self, f):
        c = self.client(f)
        messages = [{"id": n["id"], "message": n["message"], "date": self.d.shifted(n["date"])} for n in c["notificaciones"]]
        # every finished match of the active season also sent a result push two hours after kick-off
        season = self.d.active_season()["id"]
        for m in self.d.matches:
            if self.d.group_season(m["grupo"]) != season or not self.d.finished(m):
                continue
            lg, vg, _ = self.d.score(m)
            comp = pretty(self.d.group_path[m["grupo"]][0]["nombre"])
            messages.append({"id": "r" + m["id"], "date": (m["kickoff"] + datetime.timedelta(hours=2)).strftime(FMT),
                             "message": "Final en %s: %s %d - %d %s" % (
                                 comp, pretty(self.d.teams[m["local"]]["nombre"]), lg, vg,
                                 pretty(self.d.teams[m["visitante"]]["nombre"]))})
        messages = [m for m in messages if m["date"] <= self.d.now.strftime(FMT)]
        messages.sort(key=lambda m: m["date"], reverse=True)
        return {"status": "ok", "error": None, "messages": messages[:20]}


ISPOT_PATHS = {"/adduser": ISpot.add_user, "/getdataclient": ISpot.client_data,
               "/getappdirectpubli": ISpot.direct_ads, "/getPushes": ISpot.notifications}


def news_page(data, base, page):
    per = data.news["por_pagina"]
    posts = sorted(data.news["noticias"], key=lambda n: n["fecha"], reverse=True)
    page = max(page, 1)
    chunk = posts[(page - 1) * per: page * per]
    last = max(1, math.ceil(len(posts) / per))
    return {
        "current_page": page, "per_page": per, "total": len(posts), "last_page": last,
        "next_page_url": "%s/posts?page=%d" % (base, page + 1) if page < last else None,
        "data": [{"title": n["titulo"], "imgURL": n["imagen"], "url": "%s/post/%s" % (base, n["slug"]),
                  "description": n["descripcion"], "created_at": data.shifted(n["fecha"]),
                  "extract": n["parrafos"][0]} for n in chunk],
    }


def post_page(data, base, slug):
    n = next((x for x in data.news["noticias"] if x["slug"] == slug), None)
    if not n:
        return None
    e = html.escape
    body = "".join("<p>%s</p>" % e(p) for p in n["parrafos"])
    date = data.shifted(n["fecha"])
    return (
        '<!DOCTYPE html><html lang="es"><head><meta charset="utf-8"><title>%s</title></head><body>'
        '<div class="container"><div class="row"><div class="col-12 post-content">'
        '<span property="dc:title">%s</span>'
        '<div class="submitted">%s - %s</div>'
        '<div class="field field-name-field-imagen field-type-image field-label-hidden field-wrapper">'
        '<img src="%s/storage/posts/mobile/%s" alt=""/></div>'
        '<div class="field field-name-body"><p><strong>%s</strong></p>%s</div>'
        '<div class="socials clearfix"><a href="https://twitter.com/share">Tweet</a></div>'
        '</div></div></div></body></html>'
    ) % (e(n["titulo"]), e(n["titulo"]), e(date), e(n["autor"]), base, e(n["imagen"]), e(n["descripcion"]), body)


SKIES = [("11", "despejado"), ("12", "poco nuboso"), ("13", "intervalos nubosos"), ("14", "nuboso"),
         ("15", "muy nuboso"), ("16", "cubierto"), ("43", "intervalos nubosos con lluvia escasa"),
         ("45", "muy nuboso con lluvia escasa"), ("24", "nuboso con lluvia"), ("52", "nuboso con tormenta")]


def forecast_xml(data, code):
    stadiums = [s for s in data.stadiums.values() if s["codigo_aemet"] == code]
    if not stadiums:
        return None
    s = stadiums[0]
    low, high = s["clima"]
    today = data.now.date()
    days = []
    for i in range(7):
        day = today + datetime.timedelta(days=i)
        seed = stable(code, day.isoformat())
        tmin = low + seed % 4 - 1
        tmax = high + (seed >> 4) % 5 - 2
        periods = ["00-24", "00-12", "12-24", "00-06", "06-12", "12-18", "18-24"] if i < 2 else \
            (["00-24", "00-12", "12-24"] if i < 4 else ["00-24"])
        parts = ['<dia fecha="%s">' % day.isoformat()]
        for j, period in enumerate(periods):
            sky = SKIES[(seed >> (j + 8)) % len(SKIES)]
            if period in ("00-06", "18-24"):
                night = sky[0] + "n"
                parts.append('<prob_precipitacion periodo="%s">%d</prob_precipitacion>' % (period, (seed >> j) % 60))
                parts.append('<estado_cielo periodo="%s" descripcion="%s">%s</estado_cielo>' % (period, sky[1], night))
            else:
                parts.append('<prob_precipitacion periodo="%s">%d</prob_precipitacion>' % (period, (seed >> j) % 60))
                parts.append('<estado_cielo periodo="%s" descripcion="%s">%s</estado_cielo>' % (period, sky[1], sky[0]))
        temps = ["<maxima>%d</maxima>" % tmax, "<minima>%d</minima>" % tmin]
        if i < 4:
            for hour, t in (("6", tmin + 1), ("12", tmax - 1), ("18", tmax - 2), ("24", tmin + 2)):
                temps.append('<dato hora="%s">%d</dato>' % (hour, t))
        parts.append("<temperatura>%s</temperatura>" % "".join(temps))
        parts.append('<humedad_relativa><maxima>%d</maxima><minima>%d</minima></humedad_relativa>' % (70 + seed % 25, 35 + seed % 20))
        parts.append("</dia>")
        days.append("".join(parts))
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<root id="%s" version="1.0">'
            '<origen><productor>Servicio meteorológico (servidor de pruebas)</productor></origen>'
            '<elaborado>%s</elaborado><nombre>%s</nombre><provincia>%s</provincia><prediccion>%s</prediccion></root>\n'
            ) % (code, data.now.strftime("%Y-%m-%dT%H:%M:%S"), pretty(s["localidad"]), pretty(s["provincia"]), "".join(days))


def youtube_page(data):
    ch = next(c for c in data.youtube["canales"] if c["id"] == data.youtube["canal_defecto"])
    items = []
    for v in sorted_videos(ch):
        days = max(0, (data.now - parse_dt(data.shifted(v["publicado"]))).days)
        items.append(
            '<li><div class="yt-lockup yt-lockup-video"><div class="yt-lockup-thumbnail">'
            '<img src="https://img.youtube.com/vi/%s/0.jpg"/></div><div class="yt-lockup-content">'
            '<h3 class="yt-lockup-title"><a href="/watch?v=%s" class="yt-uix-sessionlink" title="%s">%s</a></h3>'
            '<ul class="yt-lockup-meta-info"><li>hace %d días</li></ul></div></div></li>'
            % (v["id"], v["id"], html.escape(v["titulo"]), html.escape(v["titulo"]), days))
    return ('<!DOCTYPE html><html lang="es"><head><meta charset="utf-8"><title>%s - YouTube</title></head>'
            '<body><div id="content"><ol class="item-section">%s</ol></div></body></html>'
            % (html.escape(ch["nombre"]), "".join(items)))


class Twitter:
    def __init__(self, data, state, headers):
        self.d, self.state = data, state
        # the signed-in account: the oauth_token of the request if it names an account, else the
        # data's session account
        me = data.twitter["sesion"]
        auth = headers.get("Authorization") or ""
        mt = re.search(r'oauth_token="([^"]+)"', auth)
        if mt:
            token = unquote(mt.group(1))
            acc = next((a for a in data.twitter["cuentas"] if str(a["id"]) == token.split("-")[0]), None)
            if acc:
                me = acc["screen_name"]
        self.me = me

    def account(self, screen_name=None, user_id=None):
        for a in self.d.twitter["cuentas"]:
            if (screen_name and a["screen_name"].lower() == screen_name.lower()) or (user_id and str(a["id"]) == str(user_id)):
                return a
        return None

    def user_json(self, a):
        with self.state.lock:
            followers = sum(1 for x, y in self.state.follows if y == a["screen_name"])
            friends = sum(1 for x, y in self.state.follows if x == a["screen_name"])
            following = (self.me, a["screen_name"]) in self.state.follows
        slug = norm(a["screen_name"])
        return {"id": a["id"], "id_str": str(a["id"]), "name": a["name"], "screen_name": a["screen_name"],
                "location": a["location"], "description": a["description"], "url": None,
                "protected": False, "verified": a["verified"], "followers_count": a["seguidores_base"] + followers,
                "friends_count": a["siguiendo"] + friends, "listed_count": 0, "favourites_count": 0,
                "statuses_count": 1000 + a["id"] % 1000, "created_at": a["created_at"], "lang": "es",
                "following": following, "default_profile": False, "default_profile_image": False,
                "profile_image_url": "http://pbs.twimg.example/profile_images/%s_normal.png" % slug,
                "profile_image_url_https": "https://pbs.twimg.example/profile_images/%s_normal.png" % slug}

    @staticmethod
    def not_found():
        return 404, {"errors": [{"code": 50, "message": "User not found."}]}

    def show(self, q):
        a = self.account(q.get("screen_name"), q.get("user_id"))
        return (200, self.user_json(a)) if a else self.not_found()

    def lookup(self, q):
        out = []
        for name in (q.get("screen_name") or "").split(","):
            a = self.account(name.strip())
            if not a:
                continue
            with self.state.lock:
                conns = []
                if (self.me, a["screen_name"]) in self.state.follows:
                    conns.append("following")
                if (a["screen_name"], self.me) in self.state.follows:
                    conns.append("followed_by")
            out.append({"name": a["name"], "screen_name": a["screen_name"], "id": a["id"], "id_str": str(a["id"]),
                        "connections": conns or ["none"]})
        return 200, out

    def follow(self, f, on):
        a = self.account(f.get("screen_name"), f.get("user_id"))
        if not a:
            return self.not_found()
        if a["screen_name"] == self.me:
            return 403, {"errors": [{"code": 158, "message": "You can't follow yourself."}]}
        with self.state.lock:
            if on:
                self.state.follows.add((self.me, a["screen_name"]))
            else:
                self.state.follows.discard((self.me, a["screen_name"]))
        return 200, self.user_json(a)


# ------------------------------------------------------------------------------------------------
# Images


def png(width, height, colours):
    """A PNG of horizontal bands in the given colours."""
    rows = []
    for y in range(height):
        c = colours[min(len(colours) - 1, y * len(colours) // height)]
        rows.append(b"\x00" + bytes(c) * width)
    raw = zlib.compress(b"".join(rows), 9)

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", raw) + chunk(b"IEND", b""))


def hex_rgb(h):
    h = h.lstrip("#")
    return (int(h[0:2], 16), int(h[2:4], 16), int(h[4:6], 16))


def image_for(data, path):
    parts = path.strip("/").split("/")
    name = os.path.splitext(parts[-1])[0]
    if len(parts) >= 3 and parts[1] == "escudos" and name in data.teams:
        return png(64, 64, [hex_rgb(c) for c in data.teams[name]["camiseta_rgb"].split("/") if c])
    if len(parts) >= 3 and parts[1] == "clubes":
        team = next((t for t in data.teams.values() if t["club"] == name), None)
        if team:
            return png(64, 64, [hex_rgb(c) for c in team["camiseta_rgb"].split("/") if c] + [hex_rgb(team["pantalon_rgb"])])
    seed = stable(path)
    return png(96, 64, [((seed >> 0) % 200 + 30, (seed >> 8) % 200 + 30, (seed >> 16) % 200 + 30),
                        ((seed >> 4) % 120 + 20, (seed >> 12) % 120 + 20, (seed >> 20) % 120 + 20)])


# ------------------------------------------------------------------------------------------------
# HTTP


class Handler(BaseHTTPRequestHandler):
    server_version = "StandInServer/1.0"
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if self.server.verbose:
            sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

    @property
    def base(self):
        return "http://%s" % (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1])

    def send(self, status, body, content_type):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj, status=200):
        self.send(status, json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8")

    def form(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        return {k: v[-1] for k, v in parse_qs(raw, keep_blank_values=True).items()}

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urlsplit(self.path)
        path = unquote(url.path)
        q = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        d = self.server.data
        try:
            if path == "/posts":
                try:
                    page = int(q.get("page", "1"))
                except ValueError:
                    return self.send_json({"message": "page must be a number"}, 400)
                return self.send_json(news_page(d, self.base, page))
            if path.startswith("/post/"):
                page = post_page(d, self.base, path[len("/post/"):])
                if page is None:
                    return self.send_json({"message": "No query results for model [Post]."}, 404)
                return self.send_json(page)
            if path == "/videos":
                return self.send(200, youtube_page(d), "text/html; charset=utf-8")
            if path == "/1.1/users/show.json":
                return self.send_json(*reversed(Twitter(d, self.server.state, self.headers).show(q)))
            if path == "/1.1/friendships/lookup.json":
                return self.send_json(*reversed(Twitter(d, self.server.state, self.headers).lookup(q)))
            if path.startswith("/img/") or path.startswith("/storage/"):
                return self.send(200, image_for(d, path), "image/png")
            m = re.fullmatch(r"/([A-Za-z0-9_-]+)\.xml", path)
            if m:
                xml = forecast_xml(d, m.group(1))
                if xml is None:
                    return self.send(404, "<error>código desconocido</error>", "application/xml; charset=utf-8")
                return self.send(200, xml, "application/xml; charset=utf-8")
            self.send_json({"status": "ko", "error": "ruta desconocida"}, 404)
        except Exception as e:  # pragma: no cover - a bug in the stand-in
            self.send_json({"status": "ko", "error": "fallo interno: %r" % e}, 500)

    def do_POST(self):
        url = urlsplit(self.path)
        path = unquote(url.path)
        f = self.form()
        d, state = self.server.data, self.server.state
        try:
            if path in ISPOT_PATHS:
                try:
                    return self.send_json(ISPOT_PATHS[path](ISpot(d, state, self.base), f))
                except ApiError as e:
                    return self.send_json({"status": "ko", "error": e.code})
            if path in ("/1.1/friendships/create.json", "/1.1/friendships/destroy.json"):
                t = Twitter(d, state, self.headers)
                status, body = t.follow(f, on=path.endswith("create.json"))
                return self.send_json(body, status)
            call = FOOTBALL_CALLS.get(frozenset(f))
            if call is None:
                return self.send_json({"status": "ko", "error": "servicio desconocido para los campos %s" % sorted(f)}, 400)
            try:
                answer = call(Football(d, state, self.base), f)
            except ApiError as e:
                answer = {"status": "ko", "error": e.code}
            self.send_json(answer)
        except Exception as e:  # pragma: no cover - a bug in the stand-in
            self.send_json({"status": "ko", "error": "fallo interno: %r" % e}, 500)


def main():
    ap = argparse.ArgumentParser(description=__doc__.split("\n\n")[0])
    ap.add_argument("--port", type=int, default=8089)
    ap.add_argument("--now", help='clock to use, "YYYY-MM-DD HH:MM" (default: the real time)')
    ap.add_argument("--live", action="store_true", help="place the next match day's first match 30 minutes after kick-off")
    ap.add_argument("--verbose", action="store_true", help="log every request")
    args = ap.parse_args()
    now = datetime.datetime.strptime(args.now, "%Y-%m-%d %H:%M") if args.now else None
    data = Data(now=now, live=args.live)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.data = data
    server.state = State(data)
    server.verbose = args.verbose
    print("stand-in server on http://127.0.0.1:%d/ (clock %s)" % (args.port, data.now), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
